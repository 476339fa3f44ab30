package com.ixlevik.calculatorvault.safepass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.MainActivity;
import com.ixlevik.calculatorvault.activities.safepassword.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafePasswordGridTest {

    @Test
    public void theMainScreenEntryOpensTheGridWhoseCellsOpenTheListOfEachKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.layEntries);
        Button entry = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button button = (Button) entries.getChildAt(i);
            if (button.getText().toString().equals(main.getString(R.string.strSafePassword))) {
                entry = button;
            }
        }
        entry.performClick();
        Intent toGrid = shadowOf(main).getNextStartedActivity();
        assertEquals(SafePasswordActivity.class.getName(), toGrid.getComponent().getClassName());
        SafePasswordActivity grid = Robolectric.buildActivity(SafePasswordActivity.class, toGrid).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView1);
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
            View row = gridView.getAdapter().getView(i, null, gridView);
            assertEquals(grid.getString((Integer) cells[i][0]),
                    ((TextView) row.findViewById(R.id.textViewText)).getText().toString());
            gridView.performItemClick(row, i, 0);
            Intent next = shadowOf(grid).getNextStartedActivity();
            assertEquals(((Class<?>) cells[i][1]).getName(), next.getComponent().getClassName());
            // the list screen it opens starts with its own title
            assertEquals(grid.getString((Integer) cells[i][0]),
                    Robolectric.buildActivity((Class<? extends android.app.Activity>) cells[i][1], next).setup().get()
                            .getTitle().toString());
        }
    }
}
