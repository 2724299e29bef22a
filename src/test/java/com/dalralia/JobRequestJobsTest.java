/*
 * Exercises job requests between a consumer and a provider. Server state (accounts, profile, plan,
 * jobs and their answers) is set up by posting JSON to the test server, and the app is then logged
 * in and driven through its drawer, lists and confirmation alerts. The helpers chain as drawer to
 * the shown fragment, then waitForRows or tab, then row, which lays the RecyclerView out at a
 * fixed 1080×1920 so that holders exist. Answers go to the server as RequestType codes: "2" and
 * "3" from the provider, "4" and "5" from the consumer. The tests read these back as accepted,
 * rejected, completed and cancelled.
 */
package com.dalralia;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalralia.activities.MainActivity;
import com.dalralia.fragments.ChatFragment;
import com.dalralia.fragments.Consumer_ProfileFragment;
import com.dalralia.fragments.MyRequestsFragment;
import com.dalralia.fragments.PurchasePlans_Fragment;
import com.dalralia.fragments.Received_jobsFragment;
import com.dalralia.fragments.ServiceProvider_ProfileFragment;
import com.dalralia.utils.Utility;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job request jobs between a consumer and a provider, through the app's own screens.
 */
public class JobRequestJobsTest extends AppTestBase {

    /** Registers Paul, a plumber (category 1, sub-category 11), with a plan if asked; returns his id. */
    private String provider(boolean plan) throws Exception {
        signUp("p@x.com", "pw", 1, "Paul");
        String id = idOf("p@x.com", "pw", 1);
        // Sets the category, sub-category and business name that the category grids and the
        // request rows later read back.
        post("CustomerUpdateProfile", "{\"UserId\":\"" + id + "\",\"CategoryId\":\"1\",\"SubCategoryId\":\"11\","
                + "\"BusinessNameEng\":\"Paul Pipes\",\"LanguageID\":1}");
        // Without a plan the received-jobs screen asks to buy one, as
        // providerSeesReceivedJobsOnceHeHasAPlan checks.
        if (plan)
            buyPlan(id);
        return id;
    }

    private void buyPlan(String id) throws Exception {
        // The transaction id is "t" plus the user id, so each provider gets its own.
        post("PlanPurchase", "{\"PlanID\":1,\"UserID\":\"" + id + "\",\"TransactionID\":\"t" + id
                + "\",\"UserTypeID\":1,\"LanguageID\":1}");
    }

    /** Registers Carl, a consumer; returns his id. */
    private String consumer() throws Exception {
        signUp("c@x.com", "pw", 2, "Carl");
        return idOf("c@x.com", "pw", 2);
    }

    /** A job request from the consumer to the provider, then the given answers ("2".."5"); returns its id. */
    private String job(String consumer, String provider, String... answers) throws Exception {
        post("Jobs", "{\"UserId\":\"" + consumer + "\",\"ProviderId\":\"" + provider + "\",\"LanguageID\":1}");
        // Takes element 0 of the consumer's Active list. While earlier jobs are still active,
        // which job that is depends on the server's order.
        String id = post("Getjobs", "{\"UserId\":\"" + consumer + "\",\"RequestType\":\"Active\"}")
                .getJSONArray("ResponsePacket").getJSONObject(0).getString("JobID");
        for (String answer : answers) {
            // "2" and "3" are sent by the provider through GetProviderJobResponse, and every other
            // code by the consumer through GetUserJobResponse. Codes are applied in order, so "2",
            // "4" accepts and then completes.
            boolean byProvider = answer.equals("2") || answer.equals("3");
            post(byProvider ? "GetProviderJobResponse" : "GetUserJobResponse", "{\"JobID\":\"" + id + "\",\"UserId\":\""
                    + (byProvider ? provider : consumer) + "\",\"RequestType\":\"" + answer + "\"}");
        }
        return id;
    }

    /** Waits for the alert, then presses its positive button. */
    private void confirm(Activity screen, String message) throws Exception {
        // The alert may only show once a request returns, so it is looked up again for the click.
        waitFor(() -> alert(screen, message) != null);
        alert(screen, message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets the screen draw frames for a while, which runs the drawer's slide. */
    private void frames(MainActivity main) {
        // Draws the decor view onto an off-screen 320×470 bitmap 20 times, 50 ms apart (one second
        // on the looper clock), which drives the drawer's animation frames.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            passTime(50);
            main.getWindow().getDecorView().draw(screen);
        }
    }

    /** Taps the toolbar's menu button and lets the drawer slide open. */
    private void openDrawer(MainActivity main) {
        // The first frames settle the layout. Every ImageButton child of the toolbar is then
        // clicked, and these include its navigation button.
        frames(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    /** Opens the drawer with the toolbar's menu button, taps the row and returns the screen it opens. */
    private Fragment drawer(MainActivity main, int row) throws Exception {
        openDrawer(main);
        main.findViewById(row).performClick();
        // Returns whatever the container then shows, and callers check its type.
        waitFor(() -> true);
        return shown(main, R.id.app_framelayout);
    }

    private RecyclerView list(Fragment screen) {
        return screen.getView().findViewById(R.id.rv_container);
    }

    /** Rows the list shows, once no request is under way. */
    private int rows(Fragment screen) {
        RecyclerView list = list(screen);
        // A hidden list counts as zero rows, since empty screens hide it and show an error text.
        return list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    private void waitForRows(Fragment screen, int count) throws Exception {
        // Needs no request running, the count matching and no progress dialog showing, so a stale
        // list shown before a reload cannot pass.
        waitFor(() -> !requestsUnderWay() && rows(screen) == count && !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
    }

    /** Taps Active or History and waits for the list. */
    private void tab(Fragment screen, int button, int count) throws Exception {
        screen.getView().findViewById(button).performClick();
        waitForRows(screen, count);
    }

    /** Lays the list out and returns the row at the position. */
    private View row(Fragment screen, int position) {
        RecyclerView list = list(screen);
        // Measuring and laying out at 1080×1920 binds the rows that fit without drawing a frame. A
        // position beyond them would still give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row as the fragment's ItemTouchHelper would, where the helper allows a swipe. */
    private void swipe(Fragment screen, int position) throws Exception {
        // getDeclaredField finds the callback only if the fragment's own class declares it, not a
        // superclass.
        Field field = screen.getClass().getDeclaredField("simpleItemTouchCallback");
        field.setAccessible(true);
        ItemTouchHelper.SimpleCallback callback = (ItemTouchHelper.SimpleCallback) field.get(screen);
        row(screen, position);
        RecyclerView.ViewHolder holder = list(screen).findViewHolderForAdapterPosition(position);
        // Checks that the callback allows LEFT for this row before onSwiped raises the delete
        // question.
        assertEquals(ItemTouchHelper.LEFT, callback.getSwipeDirs(list(screen), holder));
        callback.onSwiped(holder, ItemTouchHelper.LEFT);
    }

    @Test
    public void consumerSendsJobRequestFromProviderProfile() throws Exception {
        provider(true);
        consumer();
        MainActivity main = logIn("c@x.com", "pw", 2);
        GridView categories = main.findViewById(R.id.gv_categories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        // Picks the first category and then the first sub-category, each opening the next grid or
        // list in the same container.
        categories.performItemClick(null, 0, 0);
        waitFor(() -> true);
        GridView subCategories = shown(main, R.id.app_framelayout).getView().findViewById(R.id.gv_categories);
        waitFor(() -> subCategories.getAdapter() != null && subCategories.getAdapter().getCount() > 0);
        subCategories.performItemClick(null, 0, 0);
        waitFor(() -> true);
        Fragment providers = shown(main, R.id.app_framelayout);
        waitForRows(providers, 1);
        row(providers, 0).findViewById(R.id.ll_spList).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ServiceProvider_ProfileFragment);
        View profile = shown(main, R.id.app_framelayout).getView();
        waitFor(() -> text(profile, R.id.tv_name).equals("Paul"));

        Button send = profile.findViewById(R.id.btn_sendReq);
        send.performClick();
        waitFor(() -> alert(main, main.getString(R.string.success_senReq)) != null);
        // Once the request is sent, the button is disabled.
        assertFalse(send.isEnabled());
    }

    @Test
    public void providerSeesReceivedJobsOnceHeHasAPlan() throws Exception {
        String paul = provider(false), carl = consumer();
        // One job accepted then completed, which goes to history, and one left pending, which
        // stays active.
        job(carl, paul, "2", "4");
        job(carl, paul);
        MainActivity main = logIn("p@x.com", "pw", 1);
        assertTrue(drawer(main, R.id.ll_recv_jobs) instanceof Received_jobsFragment);
        // Without a plan the screen asks for one, and its positive button opens the plans screen.
        confirm(main, "Please purchase a plan to receive jobs");
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof PurchasePlans_Fragment);

        buyPlan(paul);
        Fragment jobs = drawer(main, R.id.ll_recv_jobs);
        waitForRows(jobs, 1);
        View pending = row(jobs, 0);
        assertEquals("Carl", text(pending, R.id.tv_name));
        assertEquals("Carl needs your service", text(pending, R.id.tv_jobDesc));
        // A pending row shows its accept area.
        assertTrue(pending.findViewById(R.id.ll_top).isShown());
        tab(jobs, R.id.btn_history, 1);
        assertEquals("Completed", text(row(jobs, 0), R.id.tv_status));
        tab(jobs, R.id.btn_recent, 1);
        // in Arabic the pending job shows its Arabic message
        Utility.setLanguageId(main, 2);
        tab(jobs, R.id.btn_recent, 1);
        assertEquals("Carl يحتاج إلى خدمتك", text(row(jobs, 0), R.id.tv_jobDesc));
    }

    @Test
    public void providerAcceptsAndRejectsJobsAndConsumerListsFollow() throws Exception {
        String paul = provider(true), carl = consumer();
        job(carl, paul);
        job(carl, paul);
        MainActivity provider = logIn("p@x.com", "pw", 1);
        Fragment jobs = drawer(provider, R.id.ll_recv_jobs);
        waitForRows(jobs, 2);
        // ll_top accepts and ll_bottom rejects a pending row, each only after its confirmation.
        row(jobs, 0).findViewById(R.id.ll_top).performClick();
        confirm(provider, provider.getString(R.string.accept_cnf));
        // The accepted job stays at position 0 with its accepted layout, and the rejected one
        // leaves the Active list.
        waitFor(() -> row(jobs, 0).findViewById(R.id.ll_jobrow_accepted).isShown());
        row(jobs, 1).findViewById(R.id.ll_bottom).performClick();
        confirm(provider, provider.getString(R.string.reject_cnf));
        waitForRows(jobs, 1);
        assertFalse(row(jobs, 0).findViewById(R.id.ll_rec_jobsrow).isShown());

        MainActivity consumer = logIn("c@x.com", "pw", 2);
        // The consumer's drawer hides the received-jobs row.
        assertEquals(View.GONE, consumer.findViewById(R.id.ll_recv_jobs).getVisibility());
        Fragment requests = drawer(consumer, R.id.ll_myRequests);
        waitForRows(requests, 1);
        tab(requests, R.id.btn_history, 1);
        assertEquals("Rejected", text(row(requests, 0), R.id.tv_status));
    }

    @Test
    public void providerOpensConsumerProfileFromAcceptedJob() throws Exception {
        String paul = provider(true), carl = consumer();
        job(carl, paul, "2");
        MainActivity main = logIn("p@x.com", "pw", 1);
        Fragment jobs = drawer(main, R.id.ll_recv_jobs);
        waitForRows(jobs, 1);
        row(jobs, 0).findViewById(R.id.ll_jobrow_accepted).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof Consumer_ProfileFragment);
        View profile = shown(main, R.id.app_framelayout).getView();
        waitFor(() -> text(profile, R.id.tv_name).equals("Name: Carl"));
        assertEquals("Phone: 0790000000", text(profile, R.id.tv_phonenumber));

        // CALL_PHONE is granted first, so the call row starts ACTION_CALL directly with a tel: Uri
        // of the shown number.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.findViewById(R.id.rl_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0790000000", call.getDataString());
        profile.findViewById(R.id.rl_message).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ChatFragment);
        // The chat opens with the consumer's id in its SENDERID argument.
        assertEquals(carl, shown(main, R.id.app_framelayout).getArguments().getString("SENDERID"));
    }

    @Test
    public void consumerSeesMyRequestsInActiveAndHistoryTabs() throws Exception {
        String paul = provider(true), carl = consumer();
        // One cancelled job, which goes to history, and one pending job, whose active row offers
        // Complete.
        job(carl, paul, "5");
        job(carl, paul);
        MainActivity main = logIn("c@x.com", "pw", 2);
        Fragment requests = drawer(main, R.id.ll_myRequests);
        assertTrue(requests instanceof MyRequestsFragment);
        waitForRows(requests, 1);
        View active = row(requests, 0);
        assertEquals("Paul", text(active, R.id.tv_name));
        assertEquals("Paul Pipes", text(active, R.id.tv_business));
        assertEquals(main.getString(R.string.complete), text(active, R.id.tv_actionTop));
        tab(requests, R.id.btn_history, 1);
        assertEquals("Cancelled", text(row(requests, 0), R.id.tv_status));
        // offline, Active cannot be fetched: no history row is left to be acted on as an active one
        goOffline();
        requests.getView().findViewById(R.id.btn_recent).performClick();
        waitFor(() -> alert(main, main.getString(R.string.InternetConnectionMessage)) != null);
        // The failed fetch leaves the adapter empty rather than keeping the History rows.
        assertEquals(0, list(requests).getAdapter().getItemCount());
    }

    @Test
    public void consumerCompletesAndCancelsRequestsIntoBothHistories() throws Exception {
        String paul = provider(true), carl = consumer();
        // One accepted job and one pending job. ll_bottom cancels row 0, and ll_top then completes
        // the one left.
        job(carl, paul, "2");
        job(carl, paul);
        MainActivity consumer = logIn("c@x.com", "pw", 2);
        Fragment requests = drawer(consumer, R.id.ll_myRequests);
        waitForRows(requests, 2);
        row(requests, 0).findViewById(R.id.ll_bottom).performClick();
        confirm(consumer, consumer.getString(R.string.cancel_cnf));
        waitForRows(requests, 1);
        row(requests, 0).findViewById(R.id.ll_top).performClick();
        confirm(consumer, consumer.getString(R.string.complete_cnf));
        // Active is empty once both jobs are handled, so the error_record text shows.
        waitFor(() -> text(requests.getView(), R.id.errorMsg).equals(consumer.getString(R.string.error_record)));
        // Both sides list the cancelled job before the completed one.
        tab(requests, R.id.btn_history, 2);
        assertEquals("Cancelled", text(row(requests, 0), R.id.tv_status));
        assertEquals("Completed", text(row(requests, 1), R.id.tv_status));

        MainActivity provider = logIn("p@x.com", "pw", 1);
        Fragment jobs = drawer(provider, R.id.ll_recv_jobs);
        waitFor(() -> text(jobs.getView(), R.id.errorMsg).equals("No requests found"));
        tab(jobs, R.id.btn_history, 2);
        assertEquals("Cancelled", text(row(jobs, 0), R.id.tv_status));
        assertEquals("Completed", text(row(jobs, 1), R.id.tv_status));
    }

    @Test
    public void historyEntryIsDeletedBySwipingOnEitherSide() throws Exception {
        String paul = provider(true), carl = consumer();
        // One job accepted then completed, so each side has a single history entry.
        job(carl, paul, "2", "4");
        MainActivity consumer = logIn("c@x.com", "pw", 2);
        Fragment requests = drawer(consumer, R.id.ll_myRequests);
        waitFor(() -> text(requests.getView(), R.id.errorMsg).equals("No requests found"));
        tab(requests, R.id.btn_history, 1);
        // The consumer's delete does not touch the provider's history, which is checked further
        // down.
        swipe(requests, 0);
        confirm(consumer, consumer.getString(R.string.deletehistory_cnf));
        waitForRows(requests, 0);
        tab(requests, R.id.btn_history, 0);

        MainActivity provider = logIn("p@x.com", "pw", 1);
        Fragment jobs = drawer(provider, R.id.ll_recv_jobs);
        tab(jobs, R.id.btn_history, 1);
        swipe(jobs, 0);
        confirm(provider, provider.getString(R.string.deletehistory_cnf));
        waitForRows(jobs, 0);
        tab(jobs, R.id.btn_history, 0);
    }

    @Test
    public void drawerShowsPendingJobsAndUnreadMessagesHiddenAtZero() throws Exception {
        String paul = provider(true), carl = consumer();
        // Two pending jobs and one unread message should show as the drawer counts 2 and 1.
        String first = job(carl, paul);
        job(carl, paul);
        post("SendMessage", "{\"SenderID\":\"" + carl + "\",\"ReceiverID\":\"" + paul + "\",\"Message\":\"Hi\"}");
        MainActivity main = logIn("p@x.com", "pw", 1);
        openDrawer(main);
        TextView jobs = main.findViewById(R.id.txt_jobs_count), messages = main.findViewById(R.id.txt_msg_count);
        waitFor(() -> jobs.isShown() && messages.isShown());
        assertEquals("2", jobs.getText().toString());
        assertEquals("1", messages.getText().toString());

        main.closeDrawer();
        // The provider rejects the first job and reads the chat through GetAllMessages. The job
        // count drops to 1, and the message count reaches zero, where its badge is hidden.
        post("GetProviderJobResponse", "{\"JobId\":\"" + first + "\",\"UserId\":\"" + paul + "\",\"RequestType\":\"3\"}");
        post("GetAllMessages", "{\"SenderID\":\"" + paul + "\",\"ReceiverID\":\"" + carl + "\",\"LastMessageDate\":\"\"}");
        openDrawer(main);
        waitFor(() -> !messages.isShown());
        assertEquals("1", jobs.getText().toString());
    }

    @Test
    public void pendingJobOnlyOpensAfterAcceptingAndAClosedJobCannotBeAnswered() throws Exception {
        String paul = provider(true), carl = consumer();
        // Three jobs, the first accepted and two pending. Tapping the body of a pending row only
        // asks for it to be accepted first, and the screen stays on the list.
        job(carl, paul, "2");
        String cancelled = job(carl, paul);
        job(carl, paul);
        MainActivity main = logIn("p@x.com", "pw", 1);
        Fragment jobs = drawer(main, R.id.ll_recv_jobs);
        waitForRows(jobs, 3);
        row(jobs, 0).findViewById(R.id.ll_rec_jobsrow).performClick();
        waitFor(() -> alert(main, main.getString(R.string.acceptjobtoContinue)) != null);
        assertTrue(shown(main, R.id.app_framelayout) instanceof Received_jobsFragment);

        // The consumer cancels the second job on the server while the provider's list still shows
        // it. Accepting that row then ends in the no-longer-pending alert, and the row stays in
        // place.
        post("GetUserJobResponse", "{\"JobID\":\"" + cancelled + "\",\"UserId\":\"" + carl + "\",\"RequestType\":\"5\"}");
        row(jobs, 1).findViewById(R.id.ll_top).performClick();
        confirm(main, main.getString(R.string.accept_cnf));
        waitFor(() -> alert(main, "This request is no longer pending") != null);
        assertTrue(row(jobs, 1).findViewById(R.id.ll_rec_jobsrow).isShown());
    }
}
