/*
 * Holds the six settings of the business case list filter: open-only flag, owner, segment, phases
 * and a closed-date range. The public constructor builds the defaults, each getter returns the
 * held value object, and isChanged() reports whether any of the six reports a change. The class
 * implements Serializable, so every held value must serialize too.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.UserSFA;

import java.io.Serializable;
import java.util.UUID;

final class BusinessCaseCustomFilter implements Serializable {
    private final BusinessCaseFilterValue<Integer> openOnly;
    private final BusinessCaseFilterValue<UUID> ownerId;
    private final BusinessCaseFilterValue<UUID> segmentId;
    private final BusinessCaseFilterValue<Iterable<UUID>> phaseId;
    private final BusinessCaseFilterValue<SfaDate> closedFrom;
    private final BusinessCaseFilterValue<SfaDate> closedTo;

    public BusinessCaseCustomFilter() {
        // Defaults: open-only set to 1, owner set to the current user's primary area id, and every
        // other setting null; each value is built from two identical arguments.
        this(
                new BusinessCaseFilterContent(1, 1),
                new BusinessCaseFilterContent(BusinessCaseCustomFilter.getDefaultOrgUnitId(), BusinessCaseCustomFilter.getDefaultOrgUnitId()),
                new BusinessCaseFilterContent(null, null),
                new BusinessCaseFilterContent(null, null),
                new BusinessCaseFilterContent(null, null),
                new BusinessCaseFilterContent(null, null)
        );
    }

    private BusinessCaseCustomFilter(
            BusinessCaseFilterValue<Integer> openOnly,
            BusinessCaseFilterValue<UUID> ownerId,
            BusinessCaseFilterValue<UUID> segmentId,
            BusinessCaseFilterValue<Iterable<UUID>> phaseIds,
            BusinessCaseFilterValue<SfaDate> closeDateFrom,
            BusinessCaseFilterValue<SfaDate> closeDateTo
    ) {
        this.openOnly = openOnly;
        this.ownerId = ownerId;
        this.segmentId = segmentId;
        this.phaseId = phaseIds;
        this.closedFrom = closeDateFrom;
        this.closedTo = closeDateTo;
    }

    /**
     * Stops at the first setting that reports a change; it is false only when none of the six has
     * changed.
     */
    public boolean isChanged() throws Exception {
        return openOnly.isChanged()
                || ownerId.isChanged()
                || segmentId.isChanged()
                || phaseId.isChanged()
                || closedFrom.isChanged()
                || closedTo.isChanged();
    }

    public BusinessCaseFilterValue<Integer> openOnly() throws Exception {
        return openOnly;
    }

    public BusinessCaseFilterValue<UUID> ownerId() throws Exception {
        return ownerId;
    }

    public BusinessCaseFilterValue<UUID> segmentId() throws Exception {
        return segmentId;
    }

    public BusinessCaseFilterValue<Iterable<UUID>> phaseId() throws Exception {
        return phaseId;
    }

    public BusinessCaseFilterValue<SfaDate> closedFrom() throws Exception {
        return closedFrom;
    }

    public BusinessCaseFilterValue<SfaDate> closedTo() throws Exception {
        return closedTo;
    }

    /**
     * Returns null when no current user exists, which leaves the owner default empty.
     */
    private static UUID getDefaultOrgUnitId() {
        UserSFA userSFA = UserSFA.getCurrent();
        return (userSFA == null) ? null : userSFA.getPrimaryAreaId();
    }
}
