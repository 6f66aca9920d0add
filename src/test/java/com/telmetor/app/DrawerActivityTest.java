package com.telmetor.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.telmetor.app.database.DatabaseHelper;
import com.telmetor.app.service.ServiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    @Test
    public void headerShowsUserRow() throws Exception {
        String user = "tuser";
        new File("/data/data/com.telmetor.app/cache/" + user).mkdirs();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createDataBase(user);
        db.openDataBase(user);
        db.insertUser(user, "pw", "tok", "yes");
        db.updateUseProfile(user, "a1", "s1", "2000-01-01", "", "Ann", "Lee", "M", "", "p1", "female", "Hello", "2026", "", "", "");
        db.close();
        ServiceData.user = user;
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertEquals("Ann M Lee", ((TextView) a.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("Hello", ((TextView) a.findViewById(R.id.drawer_user_stat)).getText().toString());
    }
}
