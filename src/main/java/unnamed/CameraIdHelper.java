/*
 * Picks a camera id to skip by reading the LENS_FACING characteristic of the fixed id opposite to
 * the requested facing. Only facings 0 and 1 are handled; null, any other facing, a non-matching
 * reading or a Do Not Disturb failure gives null.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

public abstract class CameraIdHelper {

    // Returns the id of the camera to skip when the other id already has the requested lens facing.
    public static String getCameraIdForFacing(CameraDevices cameraManager, Integer lensFacing) {
        try {
            // Facing 1 (LENS_FACING_BACK) checks camera "0": for a request of 1, camera 0
            // reporting 1 returns "1", while camera 0 reporting 0 falls through to null.
            if (lensFacing != null && lensFacing == 1) {

                String excludedId = "0";
                CameraIdCheck.verify(excludedId);
                CameraMetadata info = CameraDevices.getMetadata(cameraManager, excludedId);
                CameraCharacteristics.Key<Integer> key =
                        CameraCharacteristics.LENS_FACING;

                // Dereferences the key, so a null key throws before the lookup.
                key.getClass();
                Integer facing = (Integer) ((Camera2Metadata) info).get(key);

                if (facing != null && facing == 1) {
                    return "1";
                }
            } else if (lensFacing != null && lensFacing == 0) {
                String excludedId = "1";
                CameraIdCheck.verify(excludedId);
                CameraMetadata info = CameraDevices.getMetadata(cameraManager, excludedId);
                CameraCharacteristics.Key<Integer> key =
                        CameraCharacteristics.LENS_FACING;

                key.getClass();
                Integer facing = (Integer) ((Camera2Metadata) info).get(key);

                if (facing != null && facing == 0) {
                    return "0";
                }
            }
        } catch (CameraDndException e) {
            if (Logger2.isLoggable(6, "CXCP")) {
                Log.e("CXCP", "Received Do Not Disturb exception while deciding camera id to skip. Please turn off Do Not Disturb mode");
            }
        }
        return null;

    }
}
