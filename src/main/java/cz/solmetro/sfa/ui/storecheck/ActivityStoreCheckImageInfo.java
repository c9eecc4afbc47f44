/*
 * Carries one store-check photo as an id, a file name and JPEG bytes, built either from a stored
 * Blob by re-encoding its local image file or from JSON whose Data field holds Base64. With
 * flexjson, the bytes are written only as the Base64 string from getData, because getByteArray is
 * excluded.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStoreCheckImageInfo {

    private UUID _imageId;
    private String _fileName;
    private byte[] _data;

    @JSON(include = true)
    public UUID getImageId() {
        return _imageId;
    }

    @JSON(include = true)
    public String getFileName() {
        return _fileName;
    }

    @JSON(include = false)
    public byte[] getByteArray() {
        return _data;
    }

    @JSON(include = true)
    public String getData() {
        // Encodes the whole image again on every call.
        return Base64.encodeToString(_data, Base64.DEFAULT);
    }


    public ActivityStoreCheckImageInfo() {

    }

    public ActivityStoreCheckImageInfo(Blob blob) {
        _imageId = blob.getId();
        _fileName = blob.getOriginalName();
        Bitmap bitmap = BitmapFactory.decodeFile(blob.getLocalPath());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // If the file cannot be decoded, the stream stays empty and _data becomes a zero-length
        // array rather than null.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        _data = stream.toByteArray();
    }

    public ActivityStoreCheckImageInfo(JSONObject json) {
        try {
            _imageId = JsonUtility.GetUUID(json, "ImageId", true);
            _fileName = JsonUtility.GetString(json, "FileName", true);
            String base64data = json.getString("Data");
            _data = Base64.decode(base64data, Base64.DEFAULT);

        } catch (JSONException e) {
            // Only prints the error, so fields read before the failing one keep their values and
            // the rest stay null.
            e.printStackTrace();
        }
    }
}
