/*
 * Robolectric tests that drive the splash, upgrade, image-saving and popup screens end to end.
 * pointConfig writes a properties file and publishes its URL for OnlineConfigAgent, which loads it
 * on a thread of its own. await polls while draining the main looper, so results from such threads
 * and from DownloadService become visible. openUpgrade must run first: it grants storage, points
 * and refreshes the config, waits for the load, then starts MainActivity and stores that activity
 * and its latest dialog in the fields that download and the assertions read.
 */
package com.valbero.html5;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.valbero.html5.activity.MainActivity;
import com.valbero.html5.activity.PopupDialogActivity;
import com.valbero.html5.activity.SaveImageActivity;
import com.valbero.html5.activity.SplashActivity;
import com.valbero.html5.service.DownloadService;
import com.valbero.html5.utils.UpdateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The app's screens as they are started, with the online config a test points at. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Used both to grant or deny through the shadow application and as the permissions array in
     * simulated results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity main;

    private Dialog dialog;

    /** Points the online config at a file naming this new version and the lines. */
    private static void pointConfig(String version, String... lines) throws Exception {
        File file = File.createTempFile("online", ".properties");
        // The version goes last, and in Properties a later duplicate key wins, so it overrides any
        // line that names it; for example ("2.0", "upgrade_log=Faster") writes upgrade_log=Faster,
        // a newline, then new_version_name=2.0.
        Files.write(file.toPath(), (String.join("\n", lines) + "\nnew_version_name=" + version).getBytes("UTF-8"));
        // Only sets where the next refresh reads from; params already loaded stay until that
        // refresh.
        System.setProperty("onlineconfig.url", file.toURI().toString());
    }

    /** Lets the main looper run until the condition holds, for what other threads do. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; on timeout it returns quietly, so
        // callers assert the condition again afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs what other threads posted to the main looper, such as toasts and local
            // broadcast deliveries.
            idleMainLooper();
        }
    }

    private static void awaitConfig(String version) throws InterruptedException {
        // Compares against the expected version, because the value stays empty or old until the
        // background load replaces the params.
        await(() -> version.equals(UpdateHelper.getNewVersionName(AppLifecycle.getInstance())));
    }

    private static boolean foreground() throws Exception {
        // The field has no getter, so it is read by reflection; renaming the field breaks this
        // only at run time.
        Field foreground = AppLifecycle.class.getDeclaredField("foreground");
        foreground.setAccessible(true);
        return foreground.getBoolean(AppLifecycle.getInstance());
    }

    @Test
    public void splashShowsVersionRefreshesConfigAndOpensMainActivity() throws Exception {
        pointConfig("5.0");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        TextView version = splash.findViewById(R.id.versionName);
        // The version label starts hidden and appears after a second of main-looper time.
        assertEquals(View.INVISIBLE, version.getVisibility());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(version.isShown());
        // 1.0 is the version name the test build installs, which is also why openUpgrade("1.0")
        // shows no dialog.
        assertEquals("1.0", version.getText().toString());
        // Back does not close the splash while it waits.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertTrue(foreground());

        await(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Opening the splash also started a config refresh, so the version pointed at above
        // arrives without an explicit update.
        awaitConfig("5.0");
        assertEquals("5.0", UpdateHelper.getNewVersionName(splash));
        // Pausing clears the foreground flag that resuming set.
        controller.pause();
        assertFalse(foreground());
    }

    private TextView openUpgrade(String version, String... lines) throws Exception {
        // Granted first, so an install click goes straight to starting the download.
        shadowOf(AppLifecycle.getInstance()).grantPermissions(STORAGE);
        pointConfig(version, lines);
        // Refreshed here because MainActivity reads the config once in onCreate; awaitConfig makes
        // sure the load has finished before the activity is built.
        OnlineConfigAgent.getInstance().updateOnlineConfig(AppLifecycle.getInstance());
        awaitConfig(version);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // Null when the version equals the installed one and no dialog was shown.
        return dialog == null ? null : (TextView) dialog.findViewById(R.id.downloadInstall);
    }

    /** Runs the DownloadService that the dialog started, as the system would. */
    private DownloadService download(String uri) {
        // Robolectric only records services that are started, so the service is built and given
        // its start command by hand.
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getStringExtra("download_uri"));
        // The copy's effects are awaited afterwards rather than assumed on return.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void upgradeDownloadsInstallsAndRelabels() throws Exception {
        File source = File.createTempFile("new", ".apk");
        Files.write(source.toPath(), new byte[]{'P', 'K', 3, 4});
        String uri = source.toURI().toString();
        TextView install = openUpgrade("2.0", "upgrade_log=Faster", "download_uri=" + uri);
        // The dialog puts "HTML5 2.0:" and a blank line ahead of upgrade_log.
        assertEquals("HTML5 2.0:\n\nFaster", ((TextView) dialog.findViewById(R.id.upgradeLog)).getText().toString());
        install.performClick();
        // The click starts the service and relabels the button at once.
        assertEquals(main.getString(R.string.button_downloading), install.getText().toString());

        DownloadService service = download(uri);
        String complete = main.getString(R.string.download_complete);
        // Waits for both effects: the relabel needs the local broadcast delivered on the main
        // looper, and the installer start is recorded on the service.
        await(() -> complete.equals(install.getText().toString()) && shadowOf(service).peekNextStartedActivity() != null);
        assertEquals(complete, install.getText().toString());
        File saved = new File(service.getExternalFilesDir(null), "upgrade.apk");
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Files.readAllBytes(saved.toPath()));
        Intent installer = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(saved), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.upgradeLater).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upgradeBranches() throws Exception {
        // A config version equal to the installed 1.0 shows no dialog.
        assertNull("installed version", openUpgrade("1.0"));

        // A forced update with no download_uri: the later button is hidden, neither back nor an
        // outside touch dismisses the dialog, and because the uri is an empty string the click
        // starts no service and only shows a failure toast.
        openUpgrade("3.0", "force_update=true").performClick();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.upgradeLater).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertNull("empty uri", shadowOf(main).getNextStartedService());
        assertEquals(main.getString(R.string.download_failure), getTextOfLatestToast());

        TextView install = openUpgrade("4.0", "download_uri=file:/a.apk");
        // Denied after openUpgrade granted it, so the click has to ask.
        shadowOf(AppLifecycle.getInstance()).denyPermissions(STORAGE);
        install.performClick();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(main).getNextStartedService());
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED; a denial stops with
        // a toast, and a grant starts the pending download.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{-1});
        assertEquals(main.getString(R.string.download_stop), getTextOfLatestToast());
        // Granted in the shadow too, so the app's own permission state agrees with the result
        // passed below.
        shadowOf(AppLifecycle.getInstance()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        download("file:/a.apk");
        // No file exists at /a.apk, so the service takes its failure branch, and its toast arrives
        // through the main looper.
        await(() -> main.getString(R.string.download_failure).equals(getTextOfLatestToast()));
        assertEquals(main.getString(R.string.download_failure), getTextOfLatestToast());
        // No completion broadcast was sent, so the button keeps its downloading label.
        assertEquals(main.getString(R.string.button_downloading), install.getText().toString());
    }

    private static SaveImageActivity startSaveImage(Intent intent) throws InterruptedException {
        SaveImageActivity activity = Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
        // The save button is enabled only once the image has loaded, which await lets finish; an
        // undecodable image leaves it disabled, and this wait then just times out.
        await(activity.findViewById(R.id.saveImage)::isEnabled);
        return activity;
    }

    @Test
    public void saveImageAsksPermissionThenSavesPngAsJpeg() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG, wrapped in a base64 data URI without line breaks.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUri = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        SaveImageActivity activity = startSaveImage(new Intent().putExtra("imageUrl", dataUri));
        activity.findViewById(R.id.saveImage).performClick();
        // Without storage permission the click asks with request code 1 instead of saving.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{-1});
        assertEquals(activity.getString(R.string.save_qrcode_failure), getTextOfLatestToast());
        // A granted result only toasts and leaves the activity open; nothing is saved until a
        // click made while the permission is held.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        assertEquals(activity.getString(R.string.permission_granted_success), getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(AppLifecycle.getInstance()).grantPermissions(STORAGE);
        activity.findViewById(R.id.saveImage).performClick();
        // The activity names the file "QR", then the last six characters of the data URI, then
        // ".jpg".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "QR" + dataUri.substring(dataUri.length() - 6) + ".jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length(), options);
        // Shows that the PNG was re-encoded as a JPEG at its original width of 3.
        assertEquals("image/jpeg 3", options.outMimeType + " " + options.outWidth);
        assertEquals(activity.getString(R.string.save_qrcode_to, saved.getAbsolutePath()), getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveImageDecodesOnlyImagesAndSavesResourcesToo() throws Exception {
        // Valid base64 that is not an image keeps the save button disabled.
        Intent undecodable = new Intent().putExtra("imageUrl", "data:image/png;base64,AAAA");
        assertFalse(startSaveImage(undecodable).findViewById(R.id.saveImage).isEnabled());
        shadowOf(AppLifecycle.getInstance()).grantPermissions(STORAGE);
        // The imageRes extra loads a drawable resource instead of a URL.
        SaveImageActivity activity = startSaveImage(new Intent().putExtra("imageRes", R.drawable.notify_panel_notification_icon_bg));
        activity.findViewById(R.id.saveImage).performClick();
        assertTrue(getTextOfLatestToast().contains(File.separator + "QR"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupShowsMessagePositiveOpensMainActivityNegativeCloses() {
        Intent intent = new Intent().putExtra("title", "News").putExtra("message", "A page")
                .putExtra("messageId", "m1").putExtra("message_type", "web");
        PopupDialogActivity popup = Robolectric.buildActivity(PopupDialogActivity.class, intent).setup().get();
        assertEquals("News", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("A page", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // The positive button, whose id is position, opens MainActivity in a new task with exactly
        // the NEW_TASK flag, passes on the message id and type, and closes the popup.
        popup.findViewById(R.id.position).performClick();
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m1 web", started.getStringExtra("messageId") + " " + started.getStringExtra("message_type"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertTrue(popup.isFinishing());

        popup = Robolectric.buildActivity(PopupDialogActivity.class, intent).setup().get();
        popup.findViewById(R.id.negative).performClick();
        assertTrue(popup.isFinishing());
        // The negative button closes the popup without starting anything.
        assertNull(shadowOf(popup).getNextStartedActivity());
    }
}
