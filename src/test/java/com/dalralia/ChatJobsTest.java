/*
 * Drives the chat screens of a Robolectric-run MainActivity as the consumer, while the provider's
 * side is played by posting JSON straight to the test server through AppTestBase helpers. Each
 * test creates both accounts with carlAndPat and seeds messages with send. It then logs in and
 * walks the UI: openMessages shows the partner list, openFirstChat opens its top row and lets the
 * chat's delayed poll start, and row reads back what an adapter position shows. Time is moved both
 * on the looper clock with passTime and with real sleeps, because the page cut-off and the
 * server's lock depend on wall-clock time. Push tests hand intents straight to GCMIntentService.
 */
package com.dalralia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalralia.activities.MainActivity;
import com.dalralia.fragments.ChatFragment;
import com.dalralia.fragments.MessageFragment;
import com.dalralia.fragments.MyRequestsFragment;
import com.dalralia.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages list, chat (open, poll, send, load more, delete, open a picture) and push messages,
 * used through the app's screens by Carl (a consumer) while Pat (a provider) writes to the server.
 */
public class ChatJobsTest extends AppTestBase {

    /**
     * Server-side user ids of the consumer and the provider, set by carlAndPat and used as
     * SenderID and ReceiverID in the posted messages.
     */
    private String carl, pat;

    /** Carl, a consumer, and Pat, a provider, have accounts; their ids are kept. */
    private void carlAndPat() throws Exception {
        // Type 2 signs up a consumer and type 1 a provider. The same email, password and type are
        // passed to idOf to read each id back.
        signUp("c@x.com", "pw1", 2, "Carl");
        signUp("p@x.com", "pw2", 1, "Pat");
        carl = idOf("c@x.com", "pw1", 2);
        pat = idOf("p@x.com", "pw2", 1);
    }

    /** The partner sends a text with the keys ChatModel sends. */
    private void send(String from, String to, String text) throws Exception {
        // The JSON is built by concatenation, so the text must hold no quotes or backslashes.
        // Every caller here passes plain words. IsImage false marks the message as text.
        JSONObject reply = post("SendMessage", "{\"SenderID\":\"" + from + "\",\"ReceiverID\":\"" + to + "\",\"Message\":\""
                + text + "\",\"IsImage\":false,\"UserType\":1,\"LanguageID\":1}");
        // A ResponseCode of "0" is taken as success. Anything else fails the test here, rather
        // than later as a wrong row count.
        assertEquals("0", reply.getString("ResponseCode"));
    }

    /**
     * Taps the view while the chat's poll waits for the server: holding the server's lock (its calls are
     * synchronized on it) keeps every answer back for one poll period.
     */
    private void tapWhileThePollWaits(View view) throws Exception {
        // Inside the lock the loop idles the main looper every 20 ms for 2100 ms, just past one
        // two-second poll period. A poll is therefore already started and held when the click
        // queues the send.
        synchronized (server) {
            long end = System.currentTimeMillis() + 2100;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            view.performClick();
        }
    }

    /**
     * Views are looked up under the fragment container, because the screen shown there changes
     * from step to step.
     */
    private View screen(MainActivity main) {
        return main.findViewById(R.id.app_framelayout);
    }

    /**
     * The messages list and the chat both use rv_container, so this is the chat's list once the
     * chat is open.
     */
    private RecyclerView list(MainActivity main) {
        return screen(main).findViewById(R.id.rv_container);
    }

    /** What the row at this position shows: "me: text" or "them: text", "[picture]" for an image. */
    private String row(RecyclerView rv, int position) {
        // Scrolling and a 50 ms pass let the RecyclerView bind the position.
        // findViewHolderForAdapterPosition returns null for an unbound row, and the dereference
        // below would then throw.
        rv.scrollToPosition(position);
        passTime(50);
        View v = rv.findViewHolderForAdapterPosition(position).itemView;
        // Each row holds both a right (own) layout and a left (partner) layout. Whichever right
        // layout is visible decides which image and text ids are read.
        boolean mine = v.findViewById(R.id.rl_right_chatView).getVisibility() == View.VISIBLE;
        View image = v.findViewById(mine ? R.id.iv_image : R.id.iv_image_lft);
        TextView text = v.findViewById(mine ? R.id.tv_Message : R.id.tv_Message_lft);
        // Example: a partner text "Hi" reads "them: Hi", and an own picture reads "me: [picture]".
        // In the tests' assertions position 0 is always the newest message.
        return (mine ? "me: " : "them: ") + (image.getVisibility() == View.VISIBLE ? "[picture]" : text.getText());
    }

    private MainActivity openMessages(MainActivity main) throws Exception {
        // ll_messages opens the messages screen. The list stays hidden while there are no
        // messages, so the wait also needs it visible, and the extra 50 ms lets its rows bind.
        main.findViewById(R.id.ll_messages).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof MessageFragment && list(main).getVisibility() == View.VISIBLE);
        passTime(50);
        return main;
    }

    /**
     * Taps the first row of the messages list; the chat opens and, two seconds on, starts its poll. The
     * first page asks for what is older than now to the second, so the messages set up just before are
     * left a second to age.
     */
    private void openFirstChat(MainActivity main) throws Exception {
        // Sleeps to the start of the next wall-clock second. At 12.300 s, for example, it sleeps
        // 700 ms, so messages posted in the earlier second fall strictly before the page's
        // cut-off.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // ll_spList is the tappable body of a list row, and position 0 is the partner who wrote
        // last.
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_spList).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ChatFragment);
        // Moves the looper clock two seconds so the poll's delayed start comes due. The wait that
        // holds at once is only there to let queued work run.
        passTime(2000);
        waitFor(() -> true);
    }

    /** Carl logs in and opens his chat with Pat from the messages list. */
    private MainActivity openChatWithPat() throws Exception {
        // Logs in as the consumer, since the provider only ever acts through the server.
        MainActivity main = openMessages(logIn("c@x.com", "pw1", 2));
        openFirstChat(main);
        return main;
    }

    @Test
    public void messagesListShowsOneRowPerPartnerAndOpensTheChat() throws Exception {
        // The consumer receives one message from a third user and two from the provider, so the
        // list has to group messages by partner.
        carlAndPat();
        signUp("q@x.com", "pw3", 1, "Quinn");
        send(idOf("q@x.com", "pw3", 1), carl, "Hello from Quinn");
        send(pat, carl, "Hi Carl");
        send(pat, carl, "Are you there?");
        MainActivity main = openMessages(logIn("c@x.com", "pw1", 2));

        RecyclerView rv = list(main);
        // Two rows, one per partner. The provider wrote last and sits at position 0, with the
        // latest text as its preview and an unread count of 2.
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pat", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Are you there?", ((TextView) first.findViewById(R.id.tv_about)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_unreadMsg)).getText().toString());

        openFirstChat(main);
        // Both of the provider's messages must arrive in the first page. The third user's message
        // belongs to another chat.
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        assertEquals("Pat", main.toolbar_title.getText().toString());
        // The older message is at position 1 and the newer at position 0.
        assertEquals("them: Hi Carl", row(list(main), 1));
        assertEquals("them: Are you there?", row(list(main), 0));
    }

    @Test
    public void pollShowsThePartnersNewMessagesAndTheOwnSentOnes() throws Exception {
        carlAndPat();
        send(pat, carl, "Hi Carl");
        MainActivity main = openChatWithPat();
        RecyclerView rv = list(main);
        // The one seeded message arrives with the first page.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        // The partner's message is posted before the own reply, so once both are shown it sits
        // just below the reply.
        send(pat, carl, "Still there?");
        type(screen(main), R.id.et_message, "Yes");
        tapWhileThePollWaits(screen(main).findViewById(R.id.tv_send));
        // Three rows: the seeded message, the polled one and the sent one. A fourth row would mean
        // a message was shown twice.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("them: Still there?", row(rv, 1));
        assertEquals("me: Yes", row(rv, 0));

        // paused again before the poll's delayed start: nothing polls until the chat is back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The resume schedules the poll's delayed start, and the pause that follows at once must
        // cancel it before the two seconds run out.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        waitFor(() -> !requestsUnderWay()); // a poll already on its way
        // Posted while the chat is paused, so it must not appear until the chat resumes.
        send(pat, carl, "Paused?");
        // Passes the two-second start on the looper clock, then idles for one more real second.
        // That is time enough for a poll to land, had one been scheduled, so the count staying at
        // three proves none was.
        passTime(2100);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        // After resuming, the delayed start fires two seconds later, and the poll brings the
        // message posted during the pause in as the newest row.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> true);
        passTime(2000);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("them: Paused?", row(rv, 0));
    }

    /** The user answers the system's permission dialog for the last request. */
    private void answerPermission(MainActivity main, boolean grant) {
        // Robolectric records the last permission request. Granting it in the shadow application
        // makes later permission checks report it as granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (grant)
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // The answer is delivered the way the framework returns a permission dialog's result:
        // through dispatchActivityResult with the "@android:requestPermissions:" who string. The
        // activity's onRequestPermissionsResult then runs with the names and the single result.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
    }

    /** Taps a button of the dialog this screen shows with this message. */
    private void press(MainActivity main, String message, int button) {
        // alert finds the shown dialog by its message. Idling afterwards runs the button's
        // handler, which is posted on the main looper.
        alert(main, message).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app opened with this action, past the system's permission dialogs. */
    private ShadowActivity.IntentForResult started(MainActivity main, String action) {
        ShadowActivity.IntentForResult next;
        // Started activities are taken in order until one has the action. If none matches, next
        // becomes null and reading its intent throws.
        do {
            next = shadowOf(main).getNextStartedActivityForResult();
        } while (!action.equals(next.intent.getAction()));
        return next;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start runs
    public void sendsATextAndPicturesFromTheGalleryAndTheCamera() throws Exception {
        carlAndPat();
        // The seeded message gives the chat a first row, so the list is shown before the sending
        // starts.
        send(pat, carl, "Hi Carl");
        MainActivity main = openChatWithPat();
        answerPermission(main, false); // the location asked for at start
        RecyclerView rv = list(main);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        type(screen(main), R.id.et_message, "Hello Pat");
        // After the send the field must be cleared, and the own text must sit at position 0.
        click(screen(main), R.id.tv_send);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("me: Hello Pat", row(rv, 0));
        assertEquals("", ((TextView) screen(main).findViewById(R.id.et_message)).getText().toString());

        // The first tap asks for the storage permission; once granted, the choice opens.
        click(screen(main), R.id.iv_sendImg);
        answerPermission(main, true);
        press(main, main.getString(R.string.option), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult gallery = started(main, Intent.ACTION_CHOOSER);
        // The gallery chooser uses request code 1 and the camera, below, uses 2. Results come back
        // to the chat by these codes.
        assertEquals(1, gallery.requestCode);
        // The picked image is a temporary JPEG file on disk, handed back as a file Uri in the
        // result's data.
        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), jpeg());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("me: [picture]", row(rv, 0));

        click(screen(main), R.id.iv_sendImg);
        press(main, main.getString(R.string.option), AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult camera = started(main, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(2, camera.requestCode);
        // The camera writes to the Uri that the app put in EXTRA_OUTPUT. The shadow content
        // resolver serves JPEG bytes for that Uri with a fresh stream on each opening.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(shot, () -> {
            try {
                return new ByteArrayInputStream(jpeg());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // the system closes the app behind the camera; it comes back on the chat, which gets the shot
        MainActivity rebuilt = mainController.recreate().get();
        // The rebuilt activity must reopen on the chat with the three earlier rows before the
        // camera's result is handed in.
        waitFor(() -> shown(rebuilt, R.id.app_framelayout) instanceof ChatFragment && list(rebuilt).getAdapter().getItemCount() == 3);
        // Request code 2 comes back with no data intent, so the shot can only be read from the
        // output Uri saved before the camera opened.
        shadowOf(rebuilt).callOnActivityResult(2, Activity.RESULT_OK, null);
        waitFor(() -> list(rebuilt).getAdapter().getItemCount() == 4);
        assertEquals("me: [picture]", row(list(rebuilt), 0));
        // Both pictures are shown: the camera's at position 0 and the gallery's just below it.
        assertEquals("me: [picture]", row(list(rebuilt), 1));
    }

    @Test
    public void loadsOlderMessagesUntilNoneAreLeft() throws Exception {
        carlAndPat();
        // 23 messages: a first page of 20, as the count below shows, plus three older ones.
        for (int i = 1; i <= 23; i++)
            send(pat, carl, "m" + i);
        MainActivity main = openChatWithPat();
        RecyclerView rv = list(main);
        TextView more = screen(main).findViewById(R.id.tv_loadmore);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // Load-more stays hidden until the list is scrolled to its oldest row.
        assertEquals(View.GONE, more.getVisibility());

        // Reading row 19 scrolls to the end of the page. With m23 newest at 0, position 19 holds
        // m4 (23 − 19), and reaching it shows load-more.
        assertEquals("them: m4", row(rv, 19));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 23);
        // The three older messages are added behind the page: m1 at 22, and m23 still at 0.
        assertEquals("them: m1", row(rv, 22));
        assertEquals("them: m23", row(rv, 0));

        // At the end again, a second load finds nothing older. Its dialog closes, and scrolling
        // away and back leaves load-more hidden and the count at 23.
        row(rv, 22);
        more.performClick();
        waitFor(() -> !latestDialog().isShowing());
        row(rv, 0);
        row(rv, 22);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(23, rv.getAdapter().getItemCount());
    }

    @Test
    public void deletesAMessageAfterConfirming() throws Exception {
        carlAndPat();
        send(pat, carl, "Hi");
        send(pat, carl, "Bye");
        MainActivity main = openChatWithPat();
        RecyclerView rv = list(main);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // Binds row 1, the older "Hi", before long-pressing its left (partner) layout.
        row(rv, 1);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_left_chatView).performLongClick();
        // Answering no to the delete question keeps both rows.
        press(main, main.getString(R.string.deletemsg_cnf), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rv.getAdapter().getItemCount());

        // a message that the poll puts in front while the question is open does not change which one goes
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_left_chatView).performLongClick();
        // Posted while the question is open, so the poll adds it at position 0 and the
        // long-pressed "Hi" moves to position 2.
        send(pat, carl, "Still there?");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Confirming must remove "Hi", the message long-pressed, and not "Bye", which now sits at
        // position 1.
        press(main, main.getString(R.string.deletemsg_cnf), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("them: Still there?", row(rv, 0));
        assertEquals("them: Bye", row(rv, 1));
    }

    @Test
    public void opensAPictureMessage() throws Exception {
        carlAndPat();
        // An image message from the provider: empty text, the JPEG Base64-encoded in ImageData,
        // and IsImage true.
        post("SendMessage", "{\"SenderID\":\"" + pat + "\",\"ReceiverID\":\"" + carl
                + "\",\"Message\":\"\",\"ImageData\":\"" + Base64.getEncoder().encodeToString(jpeg())
                + "\",\"IsImage\":true,\"UserType\":1,\"LanguageID\":1}");
        MainActivity main = openChatWithPat();
        RecyclerView rv = list(main);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("them: [picture]", row(rv, 0));

        // a long press only asks to delete; a tap opens the picture
        View picture = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image_lft);
        // A down event, then the long-press timeout plus 200 ms on the looper clock, then an up
        // event at the same spot. This is a long press, so only the delete question may appear.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        passTime(ViewConfiguration.getLongPressTimeout() + 200);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 5, 5, 0));
        press(main, main.getString(R.string.deletemsg_cnf), AlertDialog.BUTTON_NEGATIVE);
        // Drains every activity started so far, and none of them may be a viewer.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        picture.performClick();
        Intent view = started(main, Intent.ACTION_VIEW).intent;
        assertEquals("image/*", view.getType());
        assertTrue(view.getDataString().startsWith(server.baseUrl().replace("/api/Sales/", "/images/")));
    }

    /** GCM hands a push message to the app's GCMIntentService. */
    private void push(String message, String type, String status) {
        // Type picks the screen: in these tests "Jobs" leads to the requests screen and
        // "SendMessage" to the messages screen.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                .putExtra("Type", type).putExtra("Status", status);
        // onHandleIntent is called directly on the test thread, and the main looper then runs what
        // it posted, such as the alert.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(gcm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWithTheAppInFrontAsksThenOpensItsScreen() throws Exception {
        carlAndPat();
        send(pat, carl, "Hi Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);

        push("Pat accepted your request", "Jobs", "2");
        // With the app in front, the push shows as an alert, and its positive button opens the
        // matching screen.
        press(main, "Pat accepted your request", AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(main, R.id.app_framelayout) instanceof MyRequestsFragment);

        push("Pat: Hello", "SendMessage", "0");
        press(main, "Pat: Hello", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof MessageFragment && list(main).getVisibility() == View.VISIBLE);
        passTime(50);
        // With the chat already open, a message push shows no alert.
        openFirstChat(main);
        push("Pat: Are you there?", "SendMessage", "0");
        assertNull(alert(main, "Pat: Are you there?"));
    }

    @Test
    public void pushWithTheAppInTheBackgroundIsANotificationThatOpensItsScreen() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        // Pausing puts the app in the background, so the push becomes a notification instead of an
        // alert.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        push("Pat: Hello", "SendMessage", "0");
        assertNull(alert(main, "Pat: Hello"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the push message as its text.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Pat: Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent is what a tap would deliver. It is handed to the
        // running activity as a new intent, and the resume then opens the messages screen.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tapped);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.app_framelayout) instanceof MessageFragment);
    }

    @Test
    public void messagesShowTheEmptyListUnreadStateTodayAndRefuseABlankText() throws Exception {
        carlAndPat();
        MainActivity main = logIn("c@x.com", "pw1", 2);
        main.findViewById(R.id.ll_messages).performClick();
        // With no messages the list stays GONE, so the wait is on the error text instead.
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof MessageFragment && ((TextView) screen(main).findViewById(R.id.errorMsg)).length() > 0);
        assertEquals("No messages found", ((TextView) screen(main).findViewById(R.id.errorMsg)).getText().toString());
        assertEquals(View.GONE, list(main).getVisibility());

        send(pat, carl, "Hi Carl");
        openMessages(main);
        View first = list(main).findViewHolderForAdapterPosition(0).itemView;
        // An unread message shows the count badge on its row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_messagecount).getVisibility());
        openFirstChat(main);
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        row(list(main), 0);
        TextView time = list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_Time_lft);
        // A message sent today shows its time prefixed "Today ". The time text itself is passed as
        // the failure message.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("Today "));

        // An empty field shows the msg_empty alert instead of posting.
        click(screen(main), R.id.tv_send);
        assertNotNull(alert(main, main.getString(R.string.msg_empty)));
        // in Arabic too the time is read from the server's English date
        Locale before = Locale.getDefault();
        try {
            // Language id 2 is applied through getCurrentLanguage, and rebinding the rows formats
            // their times again under it.
            Utility.setLanguageId(main, 2);
            Utility.getInstance().getCurrentLanguage(main);
            list(main).getAdapter().notifyDataSetChanged();
            passTime(50);
            TextView timeInArabic = list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_Time_lft);
            assertTrue(timeInArabic.getText().toString(), timeInArabic.getText().toString().startsWith("Today "));
        } finally {
            // Restores language 1 and the JVM default locale, so later tests see the usual
            // settings.
            Utility.setLanguageId(main, 1);
            Utility.getInstance().getCurrentLanguage(main);
            Locale.setDefault(before);
        }

        // Back on the list after reading the chat, the row shows the forward arrow instead of the
        // unread badge.
        main.onBackPressed();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof MessageFragment && list(main).getVisibility() == View.VISIBLE);
        passTime(50);
        first = list(main).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, first.findViewById(R.id.rl_messagecount).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_forward).getVisibility());

        openFirstChat(main);
        // offline, a typed message is kept for another try
        goOffline();
        type(screen(main), R.id.et_message, "See you");
        click(screen(main), R.id.tv_send);
        assertNotNull(alert(main, main.getString(R.string.InternetConnectionMessage)));
        // After the no-connection alert the typed text is still in the field.
        assertEquals("See you", text(screen(main), R.id.et_message));
    }
}
