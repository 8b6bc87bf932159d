/*
 * Checks that Main's template list follows a template version update published on the resource
 * server. The stub config folder is copied into a temporary directory and served by a
 * StaticFileServer, and the resource base URL property is pointed at that server before the
 * libraries are initialised. Once Main's template tab shows three items, the test bumps
 * templateVersion in version_config.json, writes a v2 template config with one template, calls
 * refreshConfigs and expects two items and a stored version of 2. The server is stopped in finally
 * even when an assertion fails.
 */
package com.prilaren.xefx.home;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.stub.server.StaticFileServer;
import com.prilaren.xefx.App;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.wx.UserSession;
import com.ryzenrise.seffct.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** A newer template version on the resource server updates Main's template list. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerTemplateVersionOnTheServerRefreshesTheTemplateList() throws Exception {
        // Creates the nested config/config_cn_220 folders, so the temporary root has the same
        // layout as the stubs/cdn directory the files are copied from.
        File config = tmp.newFolder("config", "config_cn_220");
        for (File f : new File("stubs/cdn/config/config_cn_220").listFiles()) {
            Files.copy(f.toPath(), new File(config, f.getName()).toPath());
        }
        // Port 0 lets the server pick a free port; getBaseUrl then reports the actual address.
        StaticFileServer server = new StaticFileServer(tmp.getRoot(), 0);
        server.start();
        try {
            // Set before the init below so that the config fetches it triggers go to this server.
            System.setProperty(ResourceUrlBuilder.BASE_URL_PROPERTY, server.getBaseUrl());
            Host.run(() -> {
                App.initLibraries();
                UserSession.getInstance().setPolicyAgreed();
            });
            Host.waitFor(() -> NewResManager.getConfig() != null && TemplateManager.templates != null, 10000);
            NewResManager.markPopResShowed();
            MainActivity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
            Host.click(main.findViewById(R.id.iv_nav_template));
            RecyclerView rv = main.findViewById(R.id.rv_template);
            Host.waitFor(() -> rv.getAdapter().getItemCount() == 3, 5000);

            // the server now has version 2 with one template
            String version = new String(Files.readAllBytes(new File(config, "version_config.json").toPath()));
            // The replace matches only this exact spacing; if the JSON were formatted differently,
            // the version would stay at 1 and the wait below would time out.
            Files.write(new File(config, "version_config.json").toPath(), version.replace("\"templateVersion\": 1", "\"templateVersion\": 2").getBytes());
            Files.write(new File(config, "template_config_v2.json").toPath(),
                    "[{\"url\": \"template_1.mp4\", \"effectType\": 0, \"effects\": [\"basic/star\"], \"size\": \"720x1280\", \"coverTime\": 0}]".getBytes());
            ConfigManager.refreshConfigs();
            // Waits up to 10 s for the adapter to drop from three items to two after the
            // single-template config is loaded.
            Host.waitFor(() -> rv.getAdapter().getItemCount() == 2, 10000);
            assertEquals(2, ConfigManager.getIntPref("templateVersion", 0));
        } finally {
            server.stop();
        }
    }
}
