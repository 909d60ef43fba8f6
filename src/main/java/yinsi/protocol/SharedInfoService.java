/*
 * Keeps a single service over the private "protocol" preferences file, cached against the
 * application context; ProtocolDialog records the agree answer through it.
 */
package yinsi.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences(文件 "protocol"),记录用户对协议的回答。
 */
public class SharedInfoService {

    private static SharedInfoService instance;
    private final Context app;
    private final SharedPreferences sp;

    private SharedInfoService(Context app) {
        this.app = app;
        sp = app.getSharedPreferences("protocol", Context.MODE_PRIVATE);
    }

    /**
     * One per application; a new application gets a new one.
     */
    public static synchronized SharedInfoService getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Caching only the application context keeps no activity alive. A different application
        // object replaces the cached service rather than reusing one built on the old context.
        if (instance == null || instance.app != app) {
            instance = new SharedInfoService(app);
        }
        return instance;
    }

    /**
     * 记录是否同意协议(键 "agree_protocol")。
     */
    public void setAgreeProtocol(boolean agree) {
        // apply() writes to disk asynchronously, while later reads from the same preferences
        // object see the value at once.
        sp.edit().putBoolean("agree_protocol", agree).apply();
    }
}
