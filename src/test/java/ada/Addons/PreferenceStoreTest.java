package ada.Addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void storesReadsAndRemovesValuesPerFile() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.putInt(context, "units", "temp", 1);
        PreferenceStore.putString(context, "units", "city", "Oslo");
        assertFalse(PreferenceStore.putString(context, "units", "none", null));
        assertEquals(1, PreferenceStore.getInt2(context, "units", "temp"));
        assertEquals("Oslo", PreferenceStore.getString2(context, "units", "city"));
        List<String> keys = PreferenceStore.getAllKeys(context, "units");
        Collections.sort(keys);
        assertEquals(Arrays.asList("city", "temp"), keys);
        PreferenceStore.removeKey(context, "units", "city");
        assertNull(PreferenceStore.getString2(context, "units", "city"));
        assertEquals(0, PreferenceStore.getAllKeys(context, "other").size());
    }
}
