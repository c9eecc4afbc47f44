/*
 * Maps a blob type id to a subfolder name; Blob.getLocalPath treats null as none.
 */
package cz.solmetro.amber.entities;

import java.util.UUID;

public interface IBlobSubFolderProvider 
{
    public String getSubFolder(UUID blobTypeId);
}
