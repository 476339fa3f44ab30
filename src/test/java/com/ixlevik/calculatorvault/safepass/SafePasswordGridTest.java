/*
 * Checks that the safe-password grid, reached from the main screen's entry, offers ten kinds in a
 * fixed order, each cell labelled with its kind's string. Tapping a cell must start that kind's
 * list screen. The table pairs each label with its list class, and every row is built from the
 * adapter and clicked in turn on the same grid screen.
 */
package com.ixlevik.calculatorvault.safepass;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.safepassword.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafePasswordGridTest {

    @Test
    public void theMainScreenEntryOpensTheGridWhoseCellsOpenTheListOfEachKind() {
        SafePasswordActivity grid = Vault.openSection(R.string.strSafePassword, SafePasswordActivity.class).get();
        GridView gridView = grid.findViewById(R.id.gridView1);
        // The order here is the order the adapter must return; a label or list class in the wrong
        // slot fails at that index.
        Object[][] cells = {
                {R.string.strATM, ATMListSafePasswordActivity.class},
                {R.string.strBankAC, BankListSafePasswordActivity.class},
                {R.string.strCreditCard, CreditCardListSafePasswordActivity.class},
                {R.string.strEmail, EmailListSafePasswordActivity.class},
                {R.string.strIDCard, IdCardListSafePasswordActivity.class},
                {R.string.strWebsite, WebListSafePasswordActivity.class},
                {R.string.strECommerce, ECommerceListSafePasswordActivity.class},
                {R.string.strSocial, SocialListSafePasswordActivity.class},
                {R.string.strBusinessDetail, BusinessListSafePasswordActivity.class},
                {R.string.strGeneral, GeneralListSafePasswordActivity.class},
        };
        assertEquals(cells.length, gridView.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            // The cell view is built directly from the adapter with no convertView, so its text
            // does not depend on the grid's layout.
            View row = gridView.getAdapter().getView(i, null, gridView);
            assertEquals(grid.getString((Integer) cells[i][0]),
                    ((TextView) row.findViewById(R.id.textViewText)).getText().toString());
            // The built view is passed as the clicked view, so the grid's item click handler
            // receives both the position and a real cell.
            gridView.performItemClick(row, i, 0);
            // the list screen it opens starts with its own title
            assertEquals(grid.getString((Integer) cells[i][0]),
                    Vault.next(grid, (Class<? extends Activity>) cells[i][1]).getTitle().toString());
        }
    }
}
