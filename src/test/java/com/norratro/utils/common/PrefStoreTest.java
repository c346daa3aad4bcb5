package com.norratro.utils.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    @Test
    public void valueIsKeptUnderEachNameAndAbsentReadsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PrefStore.getValue(context, "make_shortcut", "REPLACE_WITH_KEY"));
        PrefStore.putValue(context, "make_shortcut", "1", "REPLACE_WITH_KEY");
        Context fresh = context.createPackageContext(context.getPackageName(), 0);
        assertEquals("1", PrefStore.getValue(fresh, "make_shortcut", "REPLACE_WITH_KEY"));
        PrefStore.save(context, "local_lsik", "K", "PLACEHOLDERKEY02");
        assertEquals("K", PrefStore.load(fresh, "local_lsik", "PLACEHOLDERKEY02"));
        assertEquals("K", PrefStore.getString(fresh, "local_lsik", "YOUR_SHARE_DATA_KEY"));
    }
}
