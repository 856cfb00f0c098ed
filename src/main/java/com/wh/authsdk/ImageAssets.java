/*
 * Supplies the SDK icon as a BitmapDrawable decoded from base64 image data stored in the class.
 * getInstance lazily creates the shared instance. getIconDrawable decodes the string again on
 * every call, so each call returns a new drawable and bitmap. Decoding reads resources from
 * AuthSDK's current context, so that context must be set before the icon is requested. Any failure
 * is printed and null is returned.
 */
package com.wh.authsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

public class ImageAssets {
    private static final String TAG = ImageAssets.class.getSimpleName();

    private static volatile ImageAssets instance = null;
    /**
     * The constructor is protected, not private, so subclasses and same-package code can create
     * instances without going through getInstance.
     */
    protected ImageAssets(){}

    private static final String IMAGE_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAE1ElEQVR4AeyaTUhUURTH1UYUog8l2lTQzkLSUaRlqzZJtkjSkAijsBZFSLSqVkGLMIhaVBQEGS0saFG0SMKFuzDUEcEP1CICkb50U6OO0/8v9z2uM/PevW/evZOMI/dw73vvvnPP756/M2feTEnRBvsrAOd7wgsZLmQ4z3agIOk8S2gaTiHDaVuSZycCZzgWi+0bGRlpHRoaOjo2Nrblf+xHX19fZHBwMIpYTsAO4bhcN45AwMPDwyeTyeT7lZWVx8XFxc/i8fijgYGBHbqLmZpXUVFxtqSk5C3ieIJ4XlZWVt7HBmzX8a8NPDo6GoXDLtgeGDNbgb61tLT0Tq6gZ2ZmyqGsC9jsh1h7F/qt6HfCzmF8EL2yaQNjN6vgjQugcxvvb8sFNGEXFhbOA+y2u7o0wPkj0qHnkAF7XpQvLC0t/YB84vI5MY6gPwXopzYzPT8/3451bsKoLnRp7VvamQwntIFnZ2f78X/TDx8rsNRGP42ANi5vZlbI+AEWzQSbRHanoMBXuK5sDFQ5iRMaGxvji4uLHRg/hy3DUht9GZU3Yf1kzAAAOw3lXZycnPzKY4UVMUjVHPd6Q0PDd0j7Ck68gGXKtFF5a8h4DpltGx8f721paUkgJmULBExvEvQ7HGeCps9Q8mZmdWSMzDZFo9GPurCIN1iGeQNNQJ/B2Li8Casr44mJiU+IIVBjNgLd4EwW0MblbUPGTszsswbmzRJ0aHkzs7ZkzFgdCwVMJwI6lLwJa1PGjNOx0MB0JKCzlrdtGTNGx4wA05kErS1vZjYXMmZ8jhkDpkMBrSVvfPLanSsZMzbHjALTqYBWyhsVEpXgVxsHLiq4vsqMA3NBCZpQGYsTFA0HMNezNsb1pqBFBfwpmxVgriqg/eTNaWmGzK/WxtkUFWnOMpywBsy1BLSfvDlNNisylhewCsyFCI3+GjI3it6vzeNimw0Zw6/brAPzrQerNeN/ci96v7YZF0/bfIgA/9l9eOCNuqZRVDiujH60dJym9tYyzMwqiorUWHjMeEJ9tKQTbyuyk2HCqooKBMX/2Zw8OcFabuOOugemBhoynsNazbCcPDnBOm4zCszMKmS8+sANL2BNtbW1H8TjIs/iBFEal7cxYMKqZIy3pjVFBd+yAO1XnDA+ow8G6RAbGb7pyDjTAzcB7VecGH31Dg3MzOrK2KuokKCtyzsUMGGDythLSwLaurxDAWcrYwW0VXlnBczMhpWxBrQVeQcGJqwpGSugrcg7MLBpGSugjctbG7inp2dTLBbrwHup77d4LCq8Xo294LzOixcyQqvk3YVPWdu8/MjntYGrqqr2A+aGfLM8xkasKSrka2HGAlol79aysrJjOutoAwOWP3nw+h2F1ScVApqZ9qq9yxGf2Z88YPf4Dfsf9HJza2NTMpady2MJOpO8E6jipuX5XuMgGR6Ek16Y22zJ2F0gZSCgKe9uXPoLY+Om9ycSiTc8UJk2cF1d3e9IJHIJ0jkOp3dhV7HI4SBfRuOe0I3Q2OhOxMFfI9yDw+vLy8vt9fX1Uxj7N1zVBsbcourq6p+Q7mt8tOuEdWETPgf5Mpo+TFhNTc0vxNGNGC7DbgH2CzYhqeM7ELCOw/U+pwC83jMUNr5ChsPu4Hq/v5Dh9Z6hsPFtuAz/AwAA//8B2Ou+AAAABklEQVQDAOdcSKafeQbrAAAAAElFTkSuQmCC";

    private BitmapDrawable decodeBitmapDrawable(String base64ImageData)
    {
        try {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode. In that case
            // the BitmapDrawable wraps a null bitmap instead of the method throwing.
            byte[] imageBytes = Base64.decode(base64ImageData, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // Passing Resources lets the drawable take the screen density into account. A null
            // current context throws here, and the catch returns null.
            return new BitmapDrawable(AuthSDK.getInstance().getCurrentContext().getResources(), bitmap);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static ImageAssets getInstance() {
       // Double-checked locking on the volatile field builds the instance once, even under
       // concurrent first calls.
       if (instance == null) {
            synchronized (ImageAssets.class) {
                if (instance == null) {
                    instance = new ImageAssets();
                }
            }
        }
        return instance;
    }

    public BitmapDrawable getIconDrawable() {
        return decodeBitmapDrawable(IMAGE_BASE64);
    }
}
