// Stand-in for ActivityRouter's Routers (not served by any registry), written for this app:
// opens the manifest activity whose @Router pattern matches a "tonghang://host/seg/...?k=v" URL.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.github.mzule.activityrouter.annotation.Router;

import java.util.ArrayList;
import java.util.List;

public class Routers {

    /**
     * Opens the first activity whose route has the URL's host and segment count and whose literal
     * segments equal the URL's. ":name" segments and query parameters become String extras (decoded),
     * names in intExtra become int extras. Returns false, opening nothing, when no route matches.
     */
    public static boolean open(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null)
            return false;
        List<String> segments = new ArrayList<>();
        segments.add(uri.getHost());
        segments.addAll(uri.getPathSegments());
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (activities == null)
            return false;
        for (ActivityInfo info : activities) {
            Class<?> type;
            try {
                type = Class.forName(info.name, false, context.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            Router router = type.getAnnotation(Router.class);
            if (router == null)
                continue;
            for (String route : router.value()) {
                Bundle extras = match(route.split("/"), segments);
                if (extras == null)
                    continue;
                for (String key : uri.getQueryParameterNames())
                    extras.putString(key, uri.getQueryParameter(key));
                for (String key : router.intExtra()) {
                    String value = extras.getString(key);
                    if (value != null)
                        extras.putInt(key, Integer.parseInt(value));
                }
                Intent intent = new Intent(context, type);
                intent.putExtras(extras);
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /** The ":name" values of a matching route, or null when the route does not match. */
    private static Bundle match(String[] route, List<String> segments) {
        if (route.length != segments.size())
            return null;
        Bundle extras = new Bundle();
        for (int i = 0; i < route.length; i++) {
            if (route[i].startsWith(":"))
                extras.putString(route[i].substring(1), segments.get(i));
            else if (!route[i].equals(segments.get(i)))
                return null;
        }
        return extras;
    }
}
