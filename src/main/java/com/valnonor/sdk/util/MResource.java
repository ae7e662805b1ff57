package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the app package (there is no generated R). An empty type
 * means a view id.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // An unknown name returns 0, and a null type throws.
        return context.getResources().getIdentifier(name, type.isEmpty() ? "id" : type, context.getPackageName());
    }
}
