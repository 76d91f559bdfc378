package cn.midelor.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the payment backend, which can't be had: version check and APK download of the
 * latest release held in {@link State#release}.
 */
class UpgradeApi {

    private static final String DOWNLOAD = "spay/upgrade/download/";

    private Backend backend;

    void register(Backend b) {
        backend = b;
        b.post("spay/upgrade/checkVersion", false, this::checkVersion);
        b.get(DOWNLOAD, this::download);
    }

    /** 有更新的版本时应答其信息，否则 201 **/
    JsonObject checkVersion(Backend.Call c) {
        State.Release r = Backend.state().release;
        if (r.versionCode <= c.num("versionCode", 0)) {
            return Backend.fail("201", "已是最新版本");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("versionCode", r.versionCode);
        msg.addProperty("versionName", r.versionName);
        msg.addProperty("dateTime", r.dateTime);
        msg.addProperty("message", r.message);
        msg.addProperty("mustUpgrade", r.mustUpgrade);
        msg.addProperty("url", backend.baseUrl + DOWNLOAD + r.apkName);
        return Backend.ok(msg);
    }

    /** GET spay/upgrade/download/<apkName>：APK 内容 **/
    void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        byte[] apk;
        State s = Backend.state();
        synchronized (s) {
            if (!name.equals(s.release.apkName)) {
                Backend.send(ex, 404, "text/plain;charset=UTF-8", Backend.utf8("no such file"));
                return;
            }
            if (s.release.apk == null) {
                s.release.apk = generate(s.release);
            }
            apk = s.release.apk;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        Backend.send(ex, 200, "application/vnd.android.package-archive", apk);
    }

    /** 生成一个只含版本说明的 zip 作为 APK **/
    private static byte[] generate(State.Release r) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write(Backend.utf8(r.apkName + " " + r.versionName + " (" + r.versionCode + ")\n"));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }
}
