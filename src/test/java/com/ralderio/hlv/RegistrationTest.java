/*
 * Walks the registration form through its three steps, starting from the scanner that pickEvent(0)
 * returns. Text fields are filled by tag and spinners by id, and after each step the test checks
 * that Next stays disabled until the step's required and valid values are in. The last Next must
 * open a badge for the new visitor. Its id is then entered in the scanner's ID dialog to show that
 * the stored record comes back with the typed designation.
 */
package com.ralderio.hlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import org.junit.Test;

public class RegistrationTest extends AppTest {

    /**
     * Looks the EditText up by tag inside the container, so the field must belong to the step now
     * shown; a tag that is not there gives null and the test fails with an exception.
     */
    static void type(SetupWizardActivity form, String key, String value) {
        ((EditText) form.findViewById(R.id.container).findViewWithTag(key)).setText(value);
    }

    static void choose(SetupWizardActivity form, int spinnerId, String value) {
        AppCompatSpinner spinner = form.findViewById(spinnerId);
        SpinnerAdapter adapter = spinner.getAdapter();
        // Selects every item equal to value, so the last match wins; if none matches, the
        // selection never changes and the wait below cannot be met.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(value)) {
                spinner.setSelection(i);
            }
        }
        waitFor(() -> value.equals(spinner.getSelectedItem()));
    }

    @Test
    public void formRegistersVisitorAndShowsBadge() {
        QReader scanner = pickEvent(0);
        scanner.findViewById(R.id.form).performClick();
        SetupWizardActivity form = follow(scanner, SetupWizardActivity.class);
        View next = form.findViewById(R.id.next_button);

        type(form, "designation", "Buyer");
        type(form, "companyName", "Initech");
        assertFalse(next.isEnabled());
        type(form, "firstName", "Priya");
        assertTrue(next.isEnabled());
        next.performClick();
        // Next replaces the container's fields, so the test waits until the second step's email
        // field exists before typing into it.
        waitFor(() -> form.findViewById(R.id.container).findViewWithTag("email") != null);

        type(form, "email", "priya@initech");
        type(form, "mobile", "5550100400");
        type(form, "city", "Pune");
        // All three fields are filled, but the first address lacks a domain suffix and keeps Next
        // disabled; the same address with one enables it.
        assertFalse(next.isEnabled());
        type(form, "email", "priya@initech.example");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> form.findViewById(R.id.input_industry) != null);

        assertFalse(next.isEnabled());
        choose(form, R.id.input_orgSize, "1-3 months");
        choose(form, R.id.input_industry, "Enterprise");
        choose(form, R.id.input_participationObjective, "Web Portal");
        assertTrue(next.isEnabled());
        next.performClick();

        PrintActivity badge = follow(form, PrintActivity.class);
        // The name view shows the first name, a space and the empty last name, hence the trailing
        // space.
        assertEquals("Priya ", ScannerTest.text(badge, R.id.name));
        assertEquals("Initech", ScannerTest.text(badge, R.id.company));
        String visitorId = ScannerTest.text(badge, R.id.id);
        assertEquals("1003", visitorId);

        ScannerTest.openIdDialog(scanner, visitorId);
        assertEquals("Buyer", ScannerTest.text(follow(scanner, PrintActivity.class), R.id.designation));
    }
}
