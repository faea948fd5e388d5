/*
 * Checks the reminders tab, which the default portal lacks. The test writes a seed that adds a
 * reminders entry to the bottom bar, resets the server so it loads that seed, then launches and
 * logs in. It walks the tab's four pages and the processed and flow screens. A finally block
 * clears the property and resets the server even if an assertion fails, so the changed bottom bar
 * does not reach later tests.
 */
package com.minonix.iportal.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

import portalstub.PortalServer;

/** Work reminders, on a portal whose bottom bar has a reminders tab. */
@RunWith(AppTestRunner.class)
public class RemindJobsTest {

    /** The reminders tab: its four pages, the pending affairs, the processed items and flow path, the messages. */
    @Test
    public void remindersTab() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // The reminders entry is inserted right after the bottomBar array's opening bracket, ahead
        // of the existing entries. This only works if the seed holds exactly "\"bottomBar\": [".
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replace("\"bottomBar\": [", "\"bottomBar\": [{\"name\": \"提醒\", \"type\": \"remind\", \"link\": \"remind\","
                        + " \"icon\": \"/img/bar/remind.png\", \"sort\": \"6\"},").getBytes(StandardCharsets.UTF_8));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        try {
            AppDriver app = new AppDriver().launch().click("同意").click("我的").click("login_ll");
            app.type("username_login", "alice").type("password_login", "alice123").click("btn_login").click("提醒");
            // All four page labels of the reminders pager must be visible.
            for (String page : new String[]{"事务 0", "禅道", "Bug", "消息"}) {
                assertTrue(app.view(page).isShown());
            }
            // The pending list must hold two affairs from the server.
            assertEquals(2, ((ListView) app.view("undealt_list")).getCount());
            app.click("processed_cv");
            // The class is checked by its simple name, so no import of it is needed.
            assertEquals("ProcessedActivity", app.activity().getClass().getSimpleName());
            assertEquals("已办事项", ((TextView) app.view("title_name")).getText().toString());
            // Returns to the tab and opens the flow path screen.
            app.back().click("flow_path_cv");
            assertEquals("FlowPathActivity", app.activity().getClass().getSimpleName());
            assertEquals("流程跟踪", ((TextView) app.view("title_name")).getText().toString());
            app.back().click("消息"); // the reminders' own messages page, over the bottom bar's
            // Index 3 is the fourth page, so the click switched the pager to the messages page.
            assertEquals(3, ((ViewPager) app.view("remind_vp")).getCurrentItem());
            assertTrue(app.view("张华").isShown()); // alice's conversations from the server
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }
}
