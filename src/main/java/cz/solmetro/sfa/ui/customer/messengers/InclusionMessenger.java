package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;
import java.util.UUID;

/**
 * The customer's inclusion values an edit dialog starts from and sends back; a null id is not
 * assigned.
 */
public class InclusionMessenger implements Serializable {
    private static final long serialVersionUID = 1L;

    public final UUID id;
    public final UUID chainId;
    public final UUID networkId;
    public final UUID relationId;
    public final UUID segmentId;
    public final UUID volumeCategoryId;

    public InclusionMessenger(UUID id, UUID chainId, UUID networkId, UUID relationId, UUID segmentId, UUID volumeCategoryId) {
        this.id = id;
        this.chainId = chainId;
        this.networkId = networkId;
        this.relationId = relationId;
        this.segmentId = segmentId;
        this.volumeCategoryId = volumeCategoryId;
    }
}
