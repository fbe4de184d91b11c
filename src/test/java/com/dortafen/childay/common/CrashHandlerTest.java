package com.dortafen.childay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortafen.childay.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CrashHandlerTest extends AppTestBase {

    @Test
    public void savedCrashReportIsPostedAsFilePartAndDeleted() throws Exception {
        awaitLogin();
        File report = new File(app.getFilesDir(), "crash-1.cr");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("STACK_TRACE=java.lang.IllegalStateException: 测试".getBytes("UTF-8"));
        }
        int before = server.records("crash").size();

        CrashHandler.getInstance().sendPreviousReportsToServer();

        List<Map<String, Object>> crashes = server.records("crash");
        assertEquals(before + 1, crashes.size());
        assertTrue(String.valueOf(crashes.get(before).get("file")).contains("IllegalStateException: 测试"));
        assertFalse(report.exists());
    }
}
