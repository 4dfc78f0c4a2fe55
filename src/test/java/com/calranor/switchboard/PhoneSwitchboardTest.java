package com.calranor.switchboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ModuleManager;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.activities.main.StartupActivity;
import com.calranor.switchboard.activities.main.phonebook.MainPhonebookFragment;
import com.calranor.switchboard.model.RecentDiversion;
import com.calranor.vvm.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs I (J54-J58): the phone switchboard diverts the call the stand-in holds. */
public class PhoneSwitchboardTest extends SwitchboardTestBase {

    private static final String CALLER = "23456789";

    /** Signed in with call transfer, a call ongoing on the exchange and on the phone, the switchboard tile opened. */
    private StartupActivity openSwitchboard() {
        signIn("CALLTRANSFER");
        backend.setCall(PHONE, CALLER, true);
        phoneInCall();
        loadUser();
        StartupActivity activity = start(StartupActivity.class,
                ModuleManager.getInstance(app()).getModuleAction(ModuleManager.ModuleEnum.SWITCHBOARD));
        waitUntil("the call bar", () -> visibleText(activity).contains("In call"));
        return activity;
    }

    private static <T extends Fragment> T fragment(StartupActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row of the list whose view shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleText(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private void waitForBlindTransferTo(String destination) {
        waitUntil("the blind transfer", () -> backend.get(PHONE, "/call/transfer/blind-transfer") != null);
        JsonArray transfers = backend.get(PHONE, "/call/transfer/blind-transfer").getAsJsonArray();
        assertEquals(1, transfers.size());
        assertEquals(destination, transfers.get(0).getAsJsonObject().get("destination").getAsString());
        assertNull("the call was handed over", backend.get(PHONE, "/call"));
    }

    @Test
    public void j54_divertsTheCallToAContact() {
        addContact("1", "Anna Berg", "87654321");
        StartupActivity activity = openSwitchboard();
        ListView contacts = fragment(activity, MainPhonebookFragment.class).getView().findViewById(R.id.listview);

        tapRow(contacts, "Anna Berg");

        assertTrue(visibleText(activity).contains("Diverting call to Anna Berg (+45 87 65 43 21)"));
        waitForBlindTransferTo("4587654321");
        waitUntil("the screen to close", activity::isFinishing);
        List<RecentDiversion> recent = BaseApplication.getRecentDiversionsDatabase()
                .getDiversionsForPhoneNumber(new PhoneNumber(PHONE));
        assertEquals("4587654321", recent.get(0).getmToPhoneNumber().getNumberWithCountryCode());
    }

    @Test
    public void j54_divertsTheCallToATypedNumberAndRejectsABadOne() {
        StartupActivity activity = openSwitchboard();
        View phonebook = fragment(activity, MainPhonebookFragment.class).getView();
        ((EditText) phonebook.findViewById(R.id.phonebook_country_code)).setText("+45");
        EditText number = phonebook.findViewById(R.id.phonebook_number);

        number.setText("123");
        phonebook.findViewById(R.id.phonebook_divert_button).performClick();
        waitIdle();
        assertEquals("+45123 is not a valid phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(visibleText(activity).toString().contains("Diverting"));

        number.setText("55 66 77 88");
        phonebook.findViewById(R.id.phonebook_divert_button).performClick();
        assertTrue(visibleText(activity).contains("Diverting call to +45 55 66 77 88"));
        waitForBlindTransferTo("4555667788");
    }
}
