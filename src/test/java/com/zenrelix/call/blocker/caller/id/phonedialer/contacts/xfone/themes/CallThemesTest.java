package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.MainActivity;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.ClientRegistry;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ContactThemeLoader;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.LorbeRex;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemeManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex.ThemePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.lorberex.CallThemesFragment2;
import app.lorberex.CallThemesListFragment;
import app.lorberex.VideoCache;
import themesserver.ThemesServer;

/** Call themes against the themes server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CallThemesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context app = ApplicationProvider.getApplicationContext();
    private File data;
    private ThemesServer server;

    @Before
    public void startServer() throws Exception {
        // Static state of the app and of WorkManager outlives a test: start each from nothing.
        ClientRegistry.clients = null;
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // WorkManager runs work only in the app's own process, which it tells by this name.
        app.getApplicationInfo().processName = app.getPackageName();
        ThemeManager.instance = null;
        VideoCache.simpleCache = null;
        VideoCache.cacheFactory = null;
        VideoCache.httpFactory = null;
        data = temp.newFolder("data");
        File media = new File(data, "media");
        media.mkdir();
        File source = new File("stubs/themesserver/data");
        Files.copy(new File(source, "themes.json").toPath(), new File(data, "themes.json").toPath());
        for (File file : new File(source, "media").listFiles()) {
            Files.copy(file.toPath(), new File(media, file.getName()).toPath());
        }
        server = new ThemesServer(data, 0);
        server.start();
        System.setProperty("xfone.themes.url", server.getThemesUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("xfone.themes.url");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The call themes tab (page 2) of the main screen. */
    private CallThemesFragment2 openTab(MainActivity main) {
        main.selectPage(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (CallThemesFragment2) main.getSupportFragmentManager().findFragmentByTag("f2");
    }

    /** The themes of the tab's "all themes" page, in the order shown. */
    private List<LorbeRex> tabThemes() {
        CallThemesFragment2 tab = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        CallThemesListFragment page = (CallThemesListFragment) tab.pagerAdapter.instantiateItem(tab.pager, 1);
        List<LorbeRex> shown = new ArrayList<>();
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            shown.add(page.adapter.getTheme(i));
        }
        return shown;
    }

    private static List<Integer> ids(List<LorbeRex> themes) {
        List<Integer> ids = new ArrayList<>();
        for (LorbeRex theme : themes) {
            ids.add(theme.getId());
        }
        return ids;
    }

    private void fetchFromServer() throws InterruptedException {
        ThemeManager.getInstance().refreshThemes(app);
        waitFor(() -> ThemeManager.getInstance().getThemes().get(0).getThumbUri().startsWith(server.getBaseUrl()));
    }

    private CallThemesDetailsActivity openDetails(LorbeRex theme, String number) {
        Intent intent = new Intent(app, CallThemesDetailsActivity.class)
                .putExtra("theme_object", org.parceler.Parcels.wrap(theme));
        if (number != null) {
            intent.putExtra("phone_number_key", number);
        }
        ActivityController<CallThemesDetailsActivity> controller =
                Robolectric.buildActivity(CallThemesDetailsActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void tabListsTheBundledThemesWhenTheServerIsDownAndTheServerThemesByPopularity() throws Exception {
        System.setProperty("xfone.themes.url", "http://127.0.0.1:1/default/themes");
        ThemeManager.getInstance().refreshThemes(app);
        List<LorbeRex> offline = tabThemes();
        assertEquals(List.of(4, 5, 3), ids(offline));
        assertTrue(offline.get(0).getThumbUri().startsWith("http://127.0.0.1:8089/"));
        assertEquals(1, ThemeManager.getInstance().getThemesByCategory().get("Abstract").size());

        System.setProperty("xfone.themes.url", server.getThemesUrl());
        fetchFromServer();
        List<LorbeRex> shown = tabThemes();
        assertEquals(List.of(4, 5, 3), ids(shown));
        assertTrue(shown.get(0).getThumbUri().startsWith(server.getBaseUrl()));
        assertEquals(2, ThemeManager.getInstance().getThemesByCategory().get("Nature").size());
    }

    @Test
    public void openingAThemeShowsItsDetails() throws Exception {
        fetchFromServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallThemesFragment2 tab = openTab(main);
        tab.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        CallThemesListFragment page = (CallThemesListFragment) tab.pagerAdapter.instantiateItem(tab.pager, 1);
        RecyclerView.ViewHolder card = page.themeList.findViewHolderForAdapterPosition(0);
        card.itemView.findViewById(R.id.thumbnail).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CallThemesDetailsActivity.class.getName(), opened.getComponent().getClassName());
        CallThemesDetailsActivity details =
                Robolectric.buildActivity(CallThemesDetailsActivity.class, opened).setup().get();
        assertEquals(4, (int) details.theme.getId());
        assertEquals(View.GONE, details.errorMessage.getVisibility());
        assertEquals(app.getString(R.string.themes_set_default), details.setDefaultText.getText().toString());
    }

    @Test
    public void setAsDefaultSavesItDownloadsItsFilesAndVotesOnce() throws Exception {
        fetchFromServer();
        LorbeRex theme = ThemeManager.getInstance().getThemeById(app, 3);
        CallThemesDetailsActivity details = openDetails(theme, null);
        details.btnSetDefault.performClick();

        assertEquals(3, ThemePrefs.getSavedThemeType(app));
        assertEquals(3, (int) ThemePrefs.getSavedTheme(app).getId());
        assertEquals(app.getString(R.string.theme_default), ((TextView) details.findViewById(R.id.txt_set_default)).getText().toString());
        File folder = new File(app.getFilesDir(), "theme/3");
        waitFor(() -> new File(folder, "theme3.mp4").length() > 0 && new File(folder, "theme3_image.png").length() > 0);
        assertEquals(new File(data, "media/theme3.mp4").length(), new File(folder, "theme3.mp4").length());
        waitFor(() -> {
            try {
                return new String(Files.readAllBytes(new File(data, "themes.json").toPath())).contains("\"popularity\": 11");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void assigningAThemeToAContactIsWhatTheCallServiceLoads() throws Exception {
        fetchFromServer();
        String number = "+385911234567";
        CallThemesDetailsActivity details = openDetails(ThemeManager.getInstance().getThemeById(app, 4), number);
        details.findViewById(R.id.btn_set_contact).performClick();
        assertTrue(details.isFinishing());

        waitFor(() -> !SugarRecord.find(ContactSettings.class, "phone_number = ?", number).isEmpty());
        assertEquals(4, (int) SugarRecord.find(ContactSettings.class, "phone_number = ?", number).get(0).getLorbeRexId());
        assertEquals(4, (int) new ContactThemeLoader(app, number).call().getId());
        assertEquals(ThemePrefs.getSavedTheme(app).getId(), new ContactThemeLoader(app, "+385917654321").call().getId());
    }
}
