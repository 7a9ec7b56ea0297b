/*
 * Tests the SDK's account screens the way a player would use them. The host calls the SDK's login,
 * and the test then fills fields and clicks buttons on whichever screen the SDK opened. The
 * callback appends each result to told and keeps the user it was given. told() waits for and takes
 * the oldest result. toast() waits for a message and then resets it, so each step checks its own
 * outcome. The server that JobTestBase provides is checked for accounts, bind states and reset
 * codes. Emails include RUN, so accounts from different runs do not clash.
 */
package com.talrevik.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.User;
import com.zaldetec.sh.JobTestBase;
import com.zaldetec.sh.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs as a player runs them: the host asks the SDK to log in, then clicks on the SDK's screens. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Base 36 of the current nanoTime, which is short enough to go into email addresses.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);
    /**
     * A queue of results in arrival order. told() removes its head, and some tests also check it
     * directly to prove that no other result came.
     */
    private final List<String> told = new ArrayList<>();
    /**
     * The user from the latest success or failure. It can be null after a failure.
     */
    private User user;
    private MainActivity host;

    /** The callback the host gives to login. */
    private final TalreVikCallBack.UserCallBack callback = new TalreVikCallBack.UserCallBack() {
        public void loginSuccess(User u) { told.add("success"); user = u; }
        public void loginFail(User u) { told.add("fail"); user = u; }
        public void loginUnKnowException() { told.add("unknown"); }
        public void loginCancel() { told.add("cancel"); }
    };

    @Test
    public void loginOpensTheNewUserScreenOrTheCurrentUserWithItsBindState() {
        // A plain activity before init: login reports "unknown" and opens no screen.
        Activity notInited = Robolectric.buildActivity(Activity.class).setup().get();
        TalreVikSDK.getInstance().login(notInited, callback);
        assertEquals("unknown", told());
        assertNull(shadowOf(notInited).getNextStartedActivity());

        host = startInited();
        // On first login, the new-user screen hides its back button.
        assertEquals(View.GONE, login(LoginNewUserActivity.class).findViewById(R.id.back).getVisibility());
        // Only status 1 shows the bind button, statuses 2 and 3 show change password, and only
        // status 2 puts the email on the last line of the tip. Gson reads the lenient
        // single-quoted JSON.
        for (int status = 1; status <= 3; status++) {
            UserDataUtil.getInstance().setCurUser(new Gson().fromJson("{userId:'u" + status + "',showName:'Player "
                    + status + "',email:'p" + status + "@example.com',bindStatus:" + status + "}", User.class));
            LoginUserActivity screen = login(LoginUserActivity.class);
            assertEquals("Player " + status, text(screen, R.id.curaccountname));
            assertEquals(status == 1, screen.findViewById(R.id.bindbutton).getVisibility() == View.VISIBLE);
            assertEquals(status != 1, screen.findViewById(R.id.revisepassword).getVisibility() == View.VISIBLE);
            assertEquals(status == 2, text(screen, R.id.bindAccountTip).endsWith("\np2@example.com"));
        }
    }

    @Test
    public void quickStartMakesAGuestAndLogsItIn() {
        host = startInited();
        LoginNewUserActivity screen = login(LoginNewUserActivity.class);
        click(screen, R.id.quickstart);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The screen's progress bar is the last child of the content view. It shows right after
        // the click and is hidden once the result arrives.
        View progress = content.getChildAt(content.getChildCount() - 1);
        assertTrue("progress shown", progress instanceof ProgressBar && progress.isShown());
        assertEquals("success", told());
        assertFalse("progress hidden", progress.isShown());
        User guest = user;
        assertTrue(screen.isFinishing());
        // A quick-start guest is stored on the server with bind status 0, and its token is kept in
        // the "sdkUserList" preference.
        assertEquals(0, server.userById(guest.getUserId()).bindStatus());
        assertEquals(guest.getUserId(), UserDataUtil.getInstance().getCurUid());
        assertTrue(prefs().getString("sdkUserList", "").contains(guest.getToken()));
        assertTrue(SDKUtils.getInstance().isLogin());
        waitFor("registration event", () -> guest.getUserId().equals(AppsFlyerLib.getInstance().getCustomerUserId()));
    }

    @Test
    public void signUpChecksEachFieldInOrderThenMakesAnEmailAccountOnce() {
        host = startInited();
        SignUpActivity screen = open(login(LoginNewUserActivity.class), R.id.signup, SignUpActivity.class);
        String email = mail("signup");
        // Each row holds an email, a password, a confirmation and the toast expected. The rows
        // fail one check each, in the order the screen checks them.
        String[][] inputs = {{"", "abc123", "abc123", s(R.string.OTKAccountIsEmpty)},
                {"signup@", "abc123", "abc123", s(R.string.OTKAccountIsIncorrect)},
                {email, "abc", "abc", s(R.string.OTKPleaseEnterASixToSixteenDigitPassword)},
                {email, "abc123", "abc124", s(R.string.OTKPasswordIncorrectPleaseEnterAgain)}};
        for (String[] input : inputs) {
            signUp(screen, input[0], input[1], input[2]);
            toast(input[3]);
        }
        set(screen, R.id.confirmpassword, "abc123");
        ((CheckBox) screen.findViewById(R.id.checkBoxagree)).setChecked(false);
        click(screen, R.id.signupbutton);
        toast(s(R.string.Pleaseagreetotheterms));
        assertNull(server.account(email));
        signUp(screen, email, "abc123", "abc123");
        assertEquals("success", told());
        // Exactly one result came in. An email account has bind status 2.
        assertEquals(List.of(), told);
        assertEquals(2, server.account(email).bindStatus());
        assertEquals(user.getUserId(), UserDataUtil.getInstance().getCurUid());

        // Signing up again with the same email fails through the callback and shows the server's
        // message.
        screen = open(newUserScreen(), R.id.signup, SignUpActivity.class);
        signUp(screen, email, "abc123", "abc123");
        assertEquals("fail", told());
        toast("This email is already registered");
    }

    @Test
    public void emailLoginChecksLocallyThenAsksTheServer() {
        host = startInited();
        String email = mail("login");
        signUp(open(login(LoginNewUserActivity.class), R.id.signup, SignUpActivity.class), email, "abc123", "abc123");
        assertEquals("success", told());
        LoginActivity screen = loginScreen();
        String[][] inputs = {{"", "abc123", s(R.string.OTKAccountIsEmpty)},
                {"login@", "abc123", s(R.string.OTKAccountIsIncorrect)}, {email, "", s(R.string.OTKPasswordIsEmpty)},
                {email, "wrong1", "Wrong email or password"}};
        for (String[] input : inputs) {
            logIn(screen, input[0], input[1]);
            toast(input[2]);
        }
        // The local checks report nothing to the host. Only the server's refusal gives "fail".
        assertEquals(List.of("fail"), told);
        told.clear();
        logIn(screen, email, "abc123");
        assertEquals("success", told());
        assertTrue(screen.isFinishing());
        assertEquals(server.account(email).token(), user.getToken());
    }

    @Test
    public void forgotPasswordSendsACodeThenSetsTheNewPassword() {
        host = startInited();
        String email = mail("forgot");
        signUp(open(login(LoginNewUserActivity.class), R.id.signup, SignUpActivity.class), email, "abc123", "abc123");
        assertEquals("success", told());
        GetVerifyCodeActivity code = open(loginScreen(), R.id.forgotpassword, GetVerifyCodeActivity.class);
        // Sending with an empty email is refused locally. After a sent code, the button stays
        // disabled and shows a countdown after "send(".
        click(code, R.id.sendbutton);
        toast(s(R.string.OTKAccountIsEmpty));
        set(code, R.id.email, email);
        click(code, R.id.sendbutton);
        toast(s(R.string.OTKVerificationCodeSentSuccessfullyPleaseChectIt));
        Button send = code.findViewById(R.id.sendbutton);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().startsWith(s(R.string.send) + "("));
        set(code, R.id.code, "x");
        click(code, R.id.confirmbutton);
        toast("Wrong verification code");
        // The code the server last issued for this email.
        String resetCode = server.lastResetCode(email);
        set(code, R.id.code, resetCode);
        click(code, R.id.confirmbutton);
        waitFor("code confirmed", code::isFinishing);
        // No log message may contain the email or the code.
        assertTrue("no email or code in the log", ShadowLog.getLogs().stream()
                .noneMatch(l -> l.msg.contains("email=") || l.msg.contains("code=" + resetCode)));

        ResetPasswordActivity reset = next(code, ResetPasswordActivity.class);
        set(reset, R.id.upnewpassword, "xyz789");
        set(reset, R.id.confirmnewpassword, "xyz789");
        click(reset, R.id.resetpasswordbutton);
        assertEquals("success", told());
        assertTrue(reset.isFinishing());
        LoginActivity screen = loginScreen();
        // After the reset, the old password fails and the new one logs in.
        logIn(screen, email, "abc123");
        assertEquals("fail", told());
        logIn(screen, email, "xyz789");
        assertEquals("success", told());
    }

    @Test
    public void enterGameLogsTheCurrentUserInUnlessItsTokenIsStale() {
        host = startInited();
        User guest = quickStart(login(LoginNewUserActivity.class));
        LoginUserActivity screen = login(LoginUserActivity.class);
        click(screen, R.id.entergamebutton);
        assertTrue(screen.isFinishing());
        assertEquals("success", told());
        assertEquals(guest.getToken(), user.getToken());

        // A stale token makes the server refuse entry. The host gets "fail" and the player is
        // asked to log in again.
        UserDataUtil.getInstance().getCurUser().setToken("stale");
        click(login(LoginUserActivity.class), R.id.entergamebutton);
        assertEquals("fail", told());
        toast("Please log in again");
    }

    @Test
    public void aGuestBindsAnEmailOnceTheTermsAreTicked() {
        host = startInited();
        User guest = quickStart(login(LoginNewUserActivity.class));
        BindAccountActivity bind = open(login(LoginUserActivity.class), R.id.bindbutton, BindAccountActivity.class);
        String email = mail("bind");
        set(bind, R.id.email, email);
        set(bind, R.id.uppassword, "abc123");
        set(bind, R.id.confirmpassword, "abc123");
        // Without the terms ticked, binding is refused.
        click(bind, R.id.bindbutton);
        toast(s(R.string.Pleaseagreetotheterms));
        ((CheckBox) bind.findViewById(R.id.checkBoxagree)).setChecked(true);
        click(bind, R.id.bindbutton);
        waitFor("bind", bind::isFinishing);
        // Binding keeps the guest's user id and sets bind status 2. The current-user screen then
        // shows the email.
        assertEquals(2, UserDataUtil.getInstance().getCurUser().getBindStatus());
        assertEquals(guest.getUserId(), server.account(email).userId());
        assertTrue(text(login(LoginUserActivity.class), R.id.bindAccountTip).endsWith("\n" + email));
    }

    @Test
    public void revisePasswordNeedsTheOldOneThenTheNewOneLogsIn() {
        host = startInited();
        String email = mail("revise");
        signUp(open(login(LoginNewUserActivity.class), R.id.signup, SignUpActivity.class), email, "abc123", "abc123");
        assertEquals("success", told());
        RevisePasswordActivity revise = open(login(LoginUserActivity.class), R.id.revisepassword,
                RevisePasswordActivity.class);
        set(revise, R.id.originalpassword, "wrong1");
        set(revise, R.id.upnewpassword, "xyz789");
        set(revise, R.id.confirmnewpassword, "xyz789");
        // A wrong old password is refused with a toast before anything is changed.
        click(revise, R.id.resetpasswordbutton);
        toast("Wrong password");
        set(revise, R.id.originalpassword, "abc123");
        click(revise, R.id.resetpasswordbutton);
        waitFor("revised", revise::isFinishing);
        logIn(loginScreen(), email, "xyz789");
        assertEquals("success", told());
    }

    @Test
    public void theAccountListSwitchesUsersAndTheNewUserScreenGoesBack() {
        host = startInited();
        User first = quickStart(login(LoginNewUserActivity.class));
        // Back on the new-user screen returns to the stored user.
        LoginUserActivity back = open(newUserScreen(), R.id.back, LoginUserActivity.class);
        assertEquals(first.getShowName(), text(back, R.id.curaccountname));
        User second = quickStart(newUserScreen());
        assertEquals(second.getUserId(), UserDataUtil.getInstance().getCurUid());

        LoginUserActivity screen = login(LoginUserActivity.class);
        click(screen, R.id.curAccountNameLayout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.account_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the first user. Picking it switches the current user and the name shown, while
        // the stored order stays first then second.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(first.getUserId(), UserDataUtil.getInstance().getCurUid());
        assertEquals(first.getShowName(), text(screen, R.id.curaccountname));
        click(screen, R.id.entergamebutton);
        assertEquals("success", told());
        assertEquals("stored order kept", List.of(first.getUserId(), second.getUserId()),
                UserDataUtil.getInstance().getUserList().stream().map(User::getUserId).toList());
    }

    @Test
    public void storedUsersAreReadAgainAfterARestartAndOldKeysMovedOnce() throws Exception {
        host = startInited();
        User guest = quickStart(login(LoginNewUserActivity.class));
        // After restart, the current user, with its token, is read again from storage.
        restart();
        assertEquals(guest.getShowName(), text(login(LoginUserActivity.class), R.id.curaccountname));
        assertEquals(guest.getToken(), UserDataUtil.getInstance().getCurUser().getToken());

        // Older preference keys: the third_0 value is comma-separated, and the fifth field is the
        // Base64 name.
        String name = Base64.encodeToString("Old Name".getBytes(), Base64.NO_WRAP);
        prefs().edit().clear().putString("LastUid", "42").putString("Token", "t42").putString("email", "old@example.com")
                .putString("LastLoginName", "Old").putInt("thirdNum", 1)
                .putString("third_0", "42,100000,fb42,ft," + name + ",old@example.com").commit();
        restart();
        // The first restart moves the old keys into a user and removes them. The second restart
        // still finds that user, email and names included.
        assertEquals("t42", UserDataUtil.getInstance().getCurUser().getToken());
        assertFalse(prefs().contains("LastUid"));
        restart();
        User old = UserDataUtil.getInstance().getCurUser();
        assertEquals("old@example.com", old.getEmail());
        String json = new Gson().toJson(old);
        assertTrue(json, json.contains("\"loginName\":\"Old\"") && json.contains("\"thirdparty_name\":\"Old Name\""));
    }

    @Test
    public void thirdPartyLoginMakesOrFindsTheAccountWithThreeValues() {
        host = startInited();
        LoginNewUserActivity screen = login(LoginNewUserActivity.class);
        // Three values make or find the account with bind status 1. Five values find the same
        // user. Two values fail with a null user.
        new SDKAPITasks.LoginWithThirdPartyAccount(screen, callback).execute("100000", "fb" + RUN, "token");
        assertEquals("success", told());
        String id = user.getUserId();
        assertEquals(1, server.userById(id).bindStatus());
        assertEquals(id, UserDataUtil.getInstance().getCurUid());
        new SDKAPITasks.LoginWithThirdPartyAccount(screen, callback).execute("100000", "fb" + RUN, "token", "Fb", "");
        assertEquals("success", told());
        assertEquals(id, user.getUserId());
        new SDKAPITasks.LoginWithThirdPartyAccount(screen, callback).execute("100000", "fb" + RUN);
        assertEquals("fail", told());
        assertNull(user);
    }

    @Test
    public void customerServiceMailsSupportWithTheUserIdAndThePolicyNamesTheCompany() {
        host = startInited();
        User guest = quickStart(login(LoginNewUserActivity.class));
        for (Class<? extends Activity> type : List.of(LoginNewUserActivity.class, LoginUserActivity.class,
                LoginActivity.class, SignUpActivity.class, GetVerifyCodeActivity.class, ResetPasswordActivity.class,
                BindAccountActivity.class, RevisePasswordActivity.class)) {
            // Each screen is built fresh. Its customer service button must start a mail to support
            // that includes the user id.
            Activity screen = Robolectric.buildActivity(type).setup().get();
            click(screen, R.id.customerService);
            Intent mail = shadowOf(screen).getNextStartedActivity();
            assertEquals(type.getName(), Intent.ACTION_SENDTO, mail.getAction());
            String uri = Uri.decode(mail.getDataString());
            assertTrue(uri, uri.startsWith("mailto:support@example.com") && uri.contains(guest.getUserId()));
            // Screens with a policy button show the terms in a popup.
            if (screen.findViewById(R.id.policy) != null) {
                click(screen, R.id.policy);
                View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                assertTrue(text(popup, R.id.tvcontext).startsWith("These terms are an agreement between you and "
                        + "Example Games Ltd."));
            }
        }
    }

    // ---- the player's steps ----

    private String told() {
        // Fails through waitFor if no result arrives.
        waitFor("the host's callback", () -> !told.isEmpty());
        return told.remove(0);
    }

    /** The host asks the SDK to log in; the screen the SDK opened. */
    private <T extends Activity> T login(Class<T> screen) {
        TalreVikSDK.getInstance().login(host, callback);
        return next(host, screen);
    }

    /** The new-user screen; with a user stored, reached by logging out. */
    private LoginNewUserActivity newUserScreen() {
        // The logout button on the current-user screen leads to the new-user screen.
        return open(login(LoginUserActivity.class), R.id.logoutbutton, LoginNewUserActivity.class);
    }

    private LoginActivity loginScreen() {
        return open(newUserScreen(), R.id.login, LoginActivity.class);
    }

    private User quickStart(LoginNewUserActivity screen) {
        click(screen, R.id.quickstart);
        assertEquals("success", told());
        return user;
    }

    private static void signUp(SignUpActivity screen, String email, String password, String confirm) {
        set(screen, R.id.email, email);
        set(screen, R.id.uppassword, password);
        set(screen, R.id.confirmpassword, confirm);
        ((CheckBox) screen.findViewById(R.id.checkBoxagree)).setChecked(true);
        // The terms box is always ticked here, so only the fields decide the outcome.
        click(screen, R.id.signupbutton);
    }

    private static void logIn(LoginActivity screen, String email, String password) {
        set(screen, R.id.email, email);
        set(screen, R.id.uppassword, password);
        click(screen, R.id.loginbutton);
    }

    private void restart() throws Exception {
        // JobTestBase sets the host up again, then the SDK is inited anew.
        setUpHost();
        host = startInited();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        return next(from, screen);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void set(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast says this, then forgets it. */
    private static void toast(String text) {
        // Resets after a match, so the next call cannot match this same toast.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String s(int id) {
        return context().getString(id);
    }

    private static String mail(String name) {
        return name + RUN + "@example.com";
    }

    private static SharedPreferences prefs() {
        // The SDK's preference file, which holds the user list and the older keys.
        return context().getSharedPreferences("TalreVikSDKInfo", 0);
    }
}
