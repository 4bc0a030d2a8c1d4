package client.drdr.ir.drdrclient.utils;

import android.content.Context;
import android.graphics.Typeface;

import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.enums.FontSize;

/**
 * Loads the IRANSans weight for a FontSize from the app's assets, at the paths Configs names.
 */
public class TypefaceHelper {

    private final Context context;

    public TypefaceHelper(Context context) {
        this.context = context;
    }

    public Typeface getFont(FontSize fontSize) {
        String path;
        switch (fontSize) {
            case UltraLight:
                path = Configs.fontPathU;
                break;
            case Light:
                path = Configs.fontPathL;
                break;
            case Medium:
                path = Configs.fontPathM;
                break;
            case Bold:
                path = Configs.fontPathB;
                break;
            default:
                path = Configs.fontPathR;
                break;
        }
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
