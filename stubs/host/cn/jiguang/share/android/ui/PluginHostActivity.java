package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the host share SDK's plug-in runner: the Activity that a {@link PluginActivity}
 * runs in. {@link #start} hands it the plug-in screen; it attaches itself and forwards its
 * lifecycle calls.
 */
public class PluginHostActivity extends Activity {
    private static PluginActivity pending;
    private PluginActivity plugin;

    public static void start(Context context, PluginActivity plugin) {
        pending = plugin;
        Intent intent = new Intent(context, PluginHostActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = pending;
        pending = null;
        plugin.attach(this);
        plugin.onCreate();
    }

    @Override protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        plugin.onNewIntent(intent);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        plugin.onDestroy();
        super.onDestroy();
    }
}
