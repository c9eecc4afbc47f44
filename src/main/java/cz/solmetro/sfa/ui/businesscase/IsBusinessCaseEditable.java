/*
 * Decides whether a business case may be edited: yes when the current user holds a specific
 * permission, otherwise only while the case's current phase is IN_PROGRESS.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;

import java.util.UUID;

public class IsBusinessCaseEditable implements Function<UUID, Boolean>
{
    @Override
    public Boolean apply(UUID businessCaseId) throws Exception
    {
        boolean hasEditPermission = User.getCurrent().hasPermission(
                // edit of closed business cases
                UUID.fromString("260cb4c7-6a20-4988-9085-345dcd2f18c7"));

        // The case is loaded even when the permission already grants editing; both values are
        // computed before the combined check.
        BusinessCasePhaseType phaseType = ((BusinessCase) SfaApp.getInstance().getDao(BusinessCase.class)
                                              .load(businessCaseId)).getCurrentPhase()
                                                .getPhaseType();

        return hasEditPermission || phaseType == BusinessCasePhaseType.IN_PROGRESS;
    }
}
