/*
 * Runs every test once per gallery class, with a flag that says whether the gallery honours the
 * index_position extra. Before each test, FreshProcess clears the static state that Robolectric
 * carries from one test to the next. open builds the gallery through setup and idles the main
 * looper. The helpers find a gallery's resources by its class name without the _Content suffix,
 * find live pages by their caption text and unwrap choosers. This lets each test read like a
 * user's steps and check visible state, started intents, files and toasts.
 */
package com.mivorio.dev518100.app560967;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ads.BannerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each gallery is its own code, so each test runs for all eleven. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The storage permission that the set-as-wallpaper path asks for, with request code 2.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Same order as Activity000's list; the name pattern labels each run by its gallery class.
     * Only Gallery78994 and Gallery79001 ignore the index extra.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {Gallery78994.class, false}, {Gallery78995_Content.class, true},
                {Gallery78996_Content.class, true}, {Gallery78997_Content.class, true},
                {Gallery78998_Content.class, true}, {Gallery78999_Content.class, true},
                {Gallery79000_Content.class, true}, {Gallery79001.class, false},
                {Gallery79095_Content.class, true}, {Gallery79096_Content.class, true},
                {Gallery79097_Content.class, true}});
    }

    private final Class<? extends MivorioActivity> gallery;
    /** Whether the gallery opens at the page that the index_position extra names. */
    private final boolean honoursIndex;

    public GalleryTest(Class<? extends MivorioActivity> gallery, boolean honoursIndex) {
        this.gallery = gallery;
        this.honoursIndex = honoursIndex;
    }

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.begin();
    }

    @Test
    public void opensAsADetailScreenWithItsPhotosAndBanner() throws Exception {
        MivorioActivity activity = open(new Intent());
        // Titles come from <gallery>_activity_title. Up shows because galleries are detail screens
        // whose parent is reachable, and their style is the pinned counterpart.
        assertEquals(string("activity_title"), activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());
        View first = page(activity, 0).getView();
        assertEquals(array("photo_titles")[0], ((TextView) first.findViewById(R.id.title)).getText());
        // Page 0 is on screen, with its caption shown by default.
        assertTrue(caption(activity, 0).isShown());
        // GlideConfiguration, read from the manifest, makes Glide decode in ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, photo((ImageView) first.findViewById(R.id.photo)).getConfig());

        // There is one banner right after setup. After four seconds, the delayed ad load posted
        // for three seconds has replaced it with a new banner, which is still alone in the layout.
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, ads.getChildCount());
        View banner = ads.getChildAt(0);
        assertTrue(banner instanceof BannerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ads.getChildCount());
        assertNotSame(banner, ads.getChildAt(0));
    }

    @Test
    public void thePagerRefreshesTheCaptionsOfThePagesOnScreen() {
        MivorioActivity activity = open(new Intent());
        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        // Hidden first, so that its being shown after the jump proves the pager refreshed it.
        page(activity, 1).setCaptionVisible(false, false);
        // A jump: Robolectric draws no frames, so a smooth scroll would not move.
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(caption(activity, 1).isShown());

        // A drag towards page 2 puts it on screen: onPageScrolled refreshes it.
        page(activity, 2).setCaptionVisible(false, false);
        pager.beginFakeDrag();
        // Dragging 40 px left from page 1 brings part of page 2 on screen.
        pager.fakeDragBy(-40);
        assertTrue(caption(activity, 2).isShown());
    }

    @Test
    public void theCaptionsItemHidesAndShowsTheCaptionsOfEveryLivePage() {
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.captions);
        // The other page switches at once; the current one fades.
        assertEquals(View.GONE, caption(activity, 1).getVisibility());
        assertEquals(View.VISIBLE, caption(activity, 0).getVisibility());
        // One second covers the short fade, after which the fade's end action sets GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, caption(activity, 0).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second toggle shows every live page again: the current page fades up, and page 1 is
        // switched at once.
        assertTrue(caption(activity, 0).isShown());
        assertEquals(View.VISIBLE, caption(activity, 1).getVisibility());
    }

    @Test
    public void theCaptionStateSurvivesRecreation() {
        ActivityController<? extends MivorioActivity> controller = controller(new Intent());
        // Hidden on the first instance. recreate rebuilds the activity and its pages from saved
        // state, where the flag lives in each page's arguments.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        controller.recreate();
        idle();
        MivorioActivity activity = controller.get();
        assertEquals(View.GONE, caption(activity, 0).getVisibility());
        // The menu toggles to shown, and this reaches page 1 at once, even though its fragment was
        // rebuilt without a handed-in helper.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(activity, 1).getVisibility());
    }

    @Test
    public void theIndexExtraPicksTheFirstPageOnlyWhereTheFlagSaysSo() {
        MivorioActivity activity = open(new Intent().putExtra("index_position", 2));
        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        // With index_position 2, the galleries that honour it open at page 2 and the rest at page
        // 0.
        assertEquals(honoursIndex ? 2 : 0, pager.getCurrentItem());
    }

    @Test
    public void aLongPressOpensTheContextMenuWhoseShareStartsAChooser() {
        MivorioActivity activity = open(new Intent());
        // performLongClick is true when the long click was handled; the context menu is then the
        // latest dialog.
        assertTrue(page(activity, 0).getView().findViewById(R.id.photo).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), items(menu.getListView().getAdapter()));
        // Item 1 is Share, following the order asserted just above.
        shadowOf(menu.getListView()).performItemClick(1);
        Intent send = chooser(activity, Intent.ACTION_SEND);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsAProviderUriThatOpensToThePhoto() throws Exception {
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = chooser(activity, Intent.ACTION_SEND);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A FileProvider Uri under <package>.provider, with read permission granted to the
        // receiver. Opened through the resolver, it yields page 0's asset bytes unchanged.
        assertEquals(app().getPackageName() + ".provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shared = app().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes(0), readAll(shared));
        }
    }

    @Test
    public void aShareWhoseCopyFailsStartsNothing() throws Exception {
        MivorioActivity activity = open(new Intent());
        // A file where the files folder should be: the copy to share can't be written.
        File files = activity.getFilesDir();
        // Both steps must succeed, or the test fails before the share is tried.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutThePermissionSetAsWallpaperAsksForItWithCode2() {
        MivorioActivity activity = open(new Intent());
        // Robolectric grants no permission by default, so the click must lead to a request.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertRequested(activity);
    }

    @Test
    public void theRationaleDialogAsksOnOkAndOnlyClosesOnCancel() {
        // With the rationale flag set, the click shows the explanation dialog before any request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and asks for nothing; OK then leads to the request with code 2.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRequested(activity);
    }

    @Test
    public void grantedItCopiesThePhotoAndOffersItsMediaRowToTheSetAsChooser() throws Exception {
        // Registers MediaStoreStandIn under the media authority, so the copy's row lookup and
        // insert go to it. Its paths list records the files it knows, in order.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "La Coiffures");
        // The media scanner already knows wallpaper.png, so its row is found; wallpaper1.png's is inserted.
        media.paths.add(new File(folder, "wallpaper.png").getAbsolutePath());
        MivorioActivity activity = open(new Intent());
        shadowOf(app()).grantPermissions(WRITE);
        // The grant is set before onRequestPermissionsResult is called directly with code 2, so
        // any check the activity makes afterwards also passes.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(assetBytes(0), Files.readAllBytes(new File(folder, "wallpaper.png").toPath()));
        // The known file's row is the first one, with id 1.
        Intent attach = chooser(activity, Intent.ACTION_ATTACH_DATA);
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());

        // A second set-as keeps the first copy and writes wallpaper1.png. The test expects that
        // file's inserted row to have id 2 and to come second in paths.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(assetBytes(0), Files.readAllBytes(new File(folder, "wallpaper1.png").toPath()));
        assertEquals(Uri.parse("content://media/external/images/media/2"), chooser(activity, Intent.ACTION_ATTACH_DATA).getData());
        assertEquals(new File(folder, "wallpaper1.png").getAbsolutePath(), media.paths.get(1));
    }

    @Test
    public void withNoChooserThePickerOpensOrElseThePhotoIsStreamed() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(WRITE);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no registered activity resolves. The test relies on this to leave the
        // gallery with no chooser.
        shadowOf(app()).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "picker";
        info.activityInfo.name = "Picker";
        // A registered picker makes DeviceHelper.hasWallpaperFallback true, so the picker's intent
        // is started.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(picker, info);
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // With the picker gone, nothing starts and the photo is streamed to WallpaperManager
        // instead. The WALLPAPER_CHANGED broadcast, delivered by idling, brings the success toast.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(picker, "picker");
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aFailedStreamShowsTheFailureToast() {
        // The shadow makes setStream throw, so the failure toast shows at once, and the broadcast
        // sent afterwards adds no second toast.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(WRITE);
        shadowOf(app()).checkActivities(true);
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(app().getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void whereWallpaperIsOffNeitherMenuOffersIt() {
        // Makes WallpaperSupport.isDisabled true. The options menu and the context menu then both
        // leave the wallpaper item out, while captions and Share stay.
        shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(false);
        MivorioActivity activity = open(new Intent());
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(options.findItem(R.id.captions));
        assertNull(options.findItem(R.id.set_as_wallpaper));
        page(activity, 0).getView().findViewById(R.id.photo).performLongClick();
        assertEquals(Arrays.asList("Share"), items(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter()));
    }

    @Test
    public void upReturnsToTheList() {
        MivorioActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        // Up starts Activity000 by class name with CLEAR_TOP and finishes the gallery, which is
        // what MivorioActivity's Up handler does with its first parent class.
        assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private ActivityController<? extends MivorioActivity> controller(Intent intent) {
        ActivityController<? extends MivorioActivity> controller = Robolectric.buildActivity(gallery, intent).setup();
        // Idling makes sure the work that setup posted, such as the pager's pages, is done before
        // the test looks.
        idle();
        return controller;
    }

    private MivorioActivity open(Intent intent) {
        return controller(intent).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's resource of a kind, such as "Gallery78994_activity_title". */
    private int resource(String suffix, String type) {
        // For example, Gallery78995_Content with photo_titles looks up Gallery78995_photo_titles.
        // An unknown name gives 0, and the lookup that uses it then throws.
        return app().getResources().getIdentifier(
                gallery.getSimpleName().replace("_Content", "") + "_" + suffix, type, app().getPackageName());
    }

    private String string(String suffix) {
        return app().getString(resource(suffix, "string"));
    }

    private String[] array(String suffix) {
        return app().getResources().getStringArray(resource(suffix, "array"));
    }

    private byte[] assetBytes(int page) throws Exception {
        // For example, Gallery78995_Content gives the name Gallery78995 and the number 78995, so
        // page 0 is read from Gallery78995/gallery_560967_518100_78995/ followed by
        // photo_files[0].
        String name = gallery.getSimpleName().replace("_Content", "");
        String number = name.substring("Gallery".length());
        try (InputStream asset = app().getAssets().open(name + "/gallery_560967_518100_" + number + "/" + array("photo_files")[page])) {
            return readAll(asset);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        return in.readAllBytes();
    }

    /** The live page that shows the given photo, found by its caption. */
    private PhotoViewerFragment page(Activity activity, int page) {
        String text = array("photo_captions")[page];
        // Searches only fragments that have a view, so a page the pager has not built, or has let
        // go, ends in the AssertionError. Captions must differ between pages for this search to
        // work.
        for (Fragment fragment : ((MivorioActivity) activity).getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && text.equals(((TextView) view.findViewById(R.id.caption)).getText().toString())) {
                return (PhotoViewerFragment) fragment;
            }
        }
        throw new AssertionError("page " + page + " is not live");
    }

    private TextView caption(Activity activity, int page) {
        return (TextView) page(activity, page).getView().findViewById(R.id.caption);
    }

    /** Waits for Glide, which decodes on its own threads, and returns the photo it shows. */
    private static Bitmap photo(ImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            // A real sleep lets Glide's threads work, and idling then delivers what they posted to
            // the main looper. If there is still no drawable after ten seconds, the cast below
            // fails the test.
            Thread.sleep(20);
            idle();
        }
        Drawable drawable = view.getDrawable();
        // A crossfaded result is a TransitionDrawable whose layer 1 is the decoded photo.
        if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
        return ((GlideBitmapDrawable) drawable).getBitmap();
    }

    /** The intent inside the chooser that the activity started last. */
    private static Intent chooser(Activity activity, String action) {
        // getNextStartedActivity hands out each started intent once, so every call sees the next
        // one, and it gives null when none is left.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // The items' toString gives the menu titles as they are shown.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).toString());
        return titles;
    }

    private static void assertRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is the request code that the galleries use for the storage permission.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
    }
}
