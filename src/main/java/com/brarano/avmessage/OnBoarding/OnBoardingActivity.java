/*
 * Runs sign-up as a chat. Each ask step adds question rows through addMessage and switches the
 * input bar with setInputMode. Answers arrive from onSendInputClick, the date picker, the
 * adapter's gender callback or a received SMS. The order is name, date of birth, gender and phone;
 * then a CHECK_PHONE call, then a SEND_OTP call with a code made here. A correct code either
 * stores the account the number already has or sends USER_SIGNUP with the answers. Row positions
 * are remembered so that edits rewrite answers in place, while inputBeforeEdit and editPosition
 * hold the step to return to. Every server call replaces mReceiver, and onReceiveResult routes the
 * replies by request id.
 */
package com.brarano.avmessage.OnBoarding;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brarano.avmessage.BroadcastReceiver.OTPReceiver;
import com.brarano.avmessage.Constant.CountryCode;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.CustomUserInterface.BraraNoLoadingIndicatorView;
import com.brarano.avmessage.Model.CountryCodeModal;
import com.brarano.avmessage.R;
import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.brarano.avmessage.Signup.CountryCodeAdapter;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.brarano.avmessage.Utility.BraranoAvatar;
import com.brarano.avmessage.Utility.OneSignalJson;
import com.brarano.avmessage.Utility.UnityLoaderActivity;
import com.brarano.avmessage.network.ApiRequest;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat-style sign-up. The app asks, one message at a time, for the name, the date of birth, the
 * gender and the phone number; a one time code sent to that number (read from the SMS by
 * OTPReceiver when allowed) proves the number. A number that already has an account signs that
 * account in; otherwise the answers create a new account. Answers keep an edit link that asks the
 * same question again.
 */
public class OnBoardingActivity extends AppCompatActivity implements OnBoardingActivationChatAdapter.ProfileNameEdited,
        OnBoardingActivationChatAdapter.DateEdited, OnBoardingActivationChatAdapter.EditPhoneNumber,
        OnBoardingActivationChatAdapter.GenderSelector, OTPReceiver.OnSmsReceivedListener, ServiceResultReceiver.Receiver {

    /**
     * What an answer row's edit link changes, and what the input bar currently asks for. EMPTY is
     * the name.
     */
    public enum MessageInputType {
        EMPTY, DOB, GENDER, PHONE_NUMBER_CONFIRMATION, OTP
    }

    private static final String STATEMENT_QUESTION = "QUESTION";
    private static final String STATEMENT_GENDER = "GENDER";
    private static final String STATEMENT_ANSWER = "ANSWER";
    /**
     * Sent with each call and read back from the reply's "requestId" to choose the handler.
     */
    private static final int REQUEST_CHECK_PHONE = 234;
    private static final int REQUEST_SEND_OTP = 239;
    private static final int REQUEST_SIGN_UP = 240;
    private static final int SMS_PERMISSION_CODE = 9;
    /**
     * Names must have 2 to NAME_MAX_LENGTH characters after trimming.
     */
    private static final int NAME_MAX_LENGTH = 30;

    private RecyclerView chatRecyclerView;
    private OnBoardingActivationChatAdapter chatAdapter;
    private LinearLayout layoutChatInput;
    private EditText etxtInput;
    private EditText etxtCountryCode;
    private BraraNoLoadingIndicatorView loadingIndicator;
    private PreferenceStore preferenceStore;
    private ServiceResultReceiver mReceiver;
    private OTPReceiver otpReceiver;
    private ArrayList<CountryCodeModal> listCountryCode = new ArrayList<>();

    /**
     * null once the code is accepted, which makes the send button do nothing.
     */
    private MessageInputType currentInput;
    /**
     * The step to go back to after an edit; null when no edit is in progress.
     */
    private MessageInputType inputBeforeEdit;
    /**
     * The chat row an edit rewrites, or -1; the date picker passes it back so that a pick either
     * updates that row or adds a new answer.
     */
    private int editPosition = -1;

    private String name, dob, gender, countryCode, phone, otpCode;
    /**
     * Each stays -1 until its row exists. phoneAnswerPosition at 0 or more means the phone was
     * answered, so a later CHECK_PHONE reply rewrites that row instead of adding one.
     */
    private int nameAnswerPosition = -1, greetingPosition = -1, genderAnswerPosition = -1, phoneAnswerPosition = -1;
    /**
     * Set from the CHECK_PHONE reply; it decides between signing in and creating an account once
     * the code is right.
     */
    private JSONObject existingUser;
    /**
     * After the phone question, gender taps only rewrite the gender answer instead of asking for
     * the phone again.
     */
    private boolean isPhoneAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        ApplicationUtilities.setUpHeaderLayout(this, getString(R.string.onboarding_title), 0, true, false);
        preferenceStore = new PreferenceStore(this);

        chatRecyclerView = findViewById(R.id.onBoardingChatRecyclerView);
        layoutChatInput = findViewById(R.id.layoutChatInput);
        etxtInput = findViewById(R.id.etxtOnBoardingInput);
        etxtCountryCode = findViewById(R.id.etxtOnBoardingCountryCode);
        loadingIndicator = findViewById(R.id.animatedLoading);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, R.color.darkish_pink));
        loadingIndicator.smoothToHide();

        chatAdapter = new OnBoardingActivationChatAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chat rows at the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);

        etxtCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryCodeDialog();
            }
        });
        etxtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In DOB mode the field cannot take focus, so a tap reaches this listener and
                // opens the picker.
                if (currentInput == MessageInputType.DOB) {
                    showDatePicker(editPosition);
                }
            }
        });
        // Country codes load in the background; when they are ready, the code field is prefilled.
        new LoadCountryCodeTask().execute();

        addQuestion(getString(R.string.onboarding_hello), null, false);
        askName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Incoming SMS are listened to only between onResume and onPause, and a new receiver is
        // made each time.
        otpReceiver = new OTPReceiver();
        otpReceiver.setOnSmsReceivedListener(this);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(999);
        registerReceiver(otpReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (otpReceiver != null) {
            unregisterReceiver(otpReceiver);
            otpReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
    }

    //region chat rows
    private int addMessage(ActivationMessage message) {
        chatAdapter.addMessageToOnBoardingActivationChatList(message);
        // The new row is the last one, so its index is the count minus one; callers keep it to
        // rewrite the row later.
        final int position = chatAdapter.getItemCount() - 1;
        chatAdapter.notifyItemInserted(position);
        chatRecyclerView.scrollToPosition(position);
        return position;
    }

    private int addQuestion(String text, MessageInputType editType, boolean isEdit) {
        return addMessage(new ActivationMessage(text, STATEMENT_QUESTION, editType, isEdit));
    }

    private int addAnswer(String text, MessageInputType editType, boolean isEdit) {
        return addMessage(new ActivationMessage(text, STATEMENT_ANSWER, editType, isEdit));
    }

    /**
     * GENDER hides the text bar (the radio row answers it). In DOB the bar only opens the date
     * picker. The phone step also shows the country code field. null ends the input.
     */
    private void setInputMode(MessageInputType inputType) {
        currentInput = inputType;
        // Each switch clears the typed text, and the country code field is shown again only for
        // the phone step.
        etxtInput.setText("");
        etxtCountryCode.setVisibility(View.GONE);
        if (inputType == null) {
            layoutChatInput.setVisibility(View.GONE);
            return;
        }
        layoutChatInput.setVisibility(View.VISIBLE);
        // Taking focus away in DOB mode keeps the keyboard closed.
        etxtInput.setFocusable(inputType != MessageInputType.DOB);
        etxtInput.setFocusableInTouchMode(inputType != MessageInputType.DOB);
        switch (inputType) {
            case EMPTY:
                etxtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                etxtInput.setHint(R.string.onboarding_hint_name);
                break;
            case PHONE_NUMBER_CONFIRMATION:
                etxtInput.setInputType(InputType.TYPE_CLASS_PHONE);
                etxtInput.setHint(R.string.onboarding_hint_phone);
                etxtCountryCode.setVisibility(View.VISIBLE);
                break;
            case OTP:
                etxtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etxtInput.setHint(R.string.onboarding_hint_otp);
                break;
            case DOB:
                etxtInput.setInputType(InputType.TYPE_NULL);
                etxtInput.setHint(R.string.onboarding_hint_dob);
                break;
            default:
                layoutChatInput.setVisibility(View.GONE);
                break;
        }
    }
    //endregion

    //region steps
    private void askName() {
        addQuestion(getString(R.string.onboarding_ask_name), null, false);
        setInputMode(MessageInputType.EMPTY);
    }

    private void askDob() {
        addQuestion(getString(R.string.onboarding_ask_dob), null, false);
        setInputMode(MessageInputType.DOB);
        // -1 means the pick adds a new answer row and moves on to gender.
        showDatePicker(-1);
    }

    private void askGender() {
        addQuestion(getString(R.string.onboarding_ask_gender), null, false);
        // The empty-text GENDER row is drawn by the adapter as the choice itself.
        addMessage(new ActivationMessage("", STATEMENT_GENDER, null, false));
        setInputMode(MessageInputType.GENDER);
    }

    private void askPhone() {
        isPhoneAsked = true;
        addQuestion(getString(R.string.onboarding_ask_phone), null, false);
        setInputMode(MessageInputType.PHONE_NUMBER_CONFIRMATION);
        // SMS permission is asked at the phone step, before any code is sent.
        requestSmsPermission();
    }

    /**
     * Only lets OTPReceiver read the code; without the permission the code is typed.
     */
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ApplicationUtilities.getPermissionFetcher().checkPermissionsStatus(this, ApplicationUtilities.smsPermissionArray, SMS_PERMISSION_CODE);
        }
    }

    public void onSendInputClick(View view) {
        if (currentInput == null) {
            return;
        }
        // Trimmed text is used for the name, phone and code checks.
        String text = etxtInput.getText().toString().trim();
        switch (currentInput) {
            case EMPTY:
                onNameEntered(text);
                break;
            case PHONE_NUMBER_CONFIRMATION:
                onPhoneEntered(etxtCountryCode.getText().toString().trim(), text);
                break;
            case OTP:
                verifyOtp(text);
                break;
            case DOB:
                showDatePicker(editPosition);
                break;
            default:
                break;
        }
    }

    private void onNameEntered(String text) {
        // For example, "A" is refused, and so is a 31-character name.
        if (text.length() < 2 || text.length() > NAME_MAX_LENGTH) {
            ApplicationUtilities.showToast(this, getString(R.string.onboarding_invalid_name), Toast.LENGTH_SHORT);
            return;
        }
        name = text;
        // When editing, the name row and the greeting are rewritten and the edit ends without
        // asking for the date again.
        if (inputBeforeEdit != null) {
            chatAdapter.updateListValue(nameAnswerPosition, name);
            chatAdapter.updateListValue(greetingPosition, getString(R.string.onboarding_greeting, name));
            endEdit();
            return;
        }
        nameAnswerPosition = addAnswer(name, null, false);
        // The greeting carries the name's edit link, so tapping it edits the name.
        greetingPosition = addQuestion(getString(R.string.onboarding_greeting, name), MessageInputType.EMPTY, true);
        askDob();
    }

    private void showDatePicker(final int position) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens 18 years before today, and no date after today can be picked.
        calendar.add(Calendar.YEAR, -18);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                onDobPicked(picked, position);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void onDobPicked(Calendar picked, int position) {
        // The server gets a fixed format, such as "2000-03-15", while the chat shows a local one,
        // such as "15 Mar 2000".
        dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked.getTime());
        String displayDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(picked.getTime());
        // 0 or more means an edit of an existing row: it is rewritten and the earlier step is
        // restored.
        if (position >= 0) {
            chatAdapter.updateListValue(position, displayDate);
            endEdit();
            return;
        }
        addAnswer(displayDate, MessageInputType.DOB, true);
        askGender();
    }

    private void onPhoneEntered(String code, String number) {
        if (TextUtils.isEmpty(code)) {
            ApplicationUtilities.showToast(this, getString(R.string.error_dial_code), Toast.LENGTH_SHORT);
            return;
        }
        // The length is counted in characters: "12345" is refused, and so is a 16-character entry.
        if (number.length() < 6 || number.length() > 15) {
            ApplicationUtilities.showToast(this, getString(R.string.error_mobile_number), Toast.LENGTH_SHORT);
            return;
        }
        // Kept before the call, because handleCheckPhone and sendOtp read them when the reply
        // arrives.
        countryCode = code;
        phone = number;
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_phone", phone);
            request.put("phone_code", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(request, REQUEST_CHECK_PHONE, Webservices.CHECK_PHONE);
    }

    /**
     * A CHECK_PHONE status "1" carries the account already using the number.
     */
    private void handleCheckPhone(String status, JSONObject reply) {
        // Any status other than "1", or a reply that could not be parsed, counts as a new number.
        existingUser = "1".equals(status) ? reply : null;
        String fullNumber = countryCode + " " + phone;
        // After a phone edit the row is rewritten and the edit state is cleared here instead of
        // through endEdit, because sendOtp next puts the bar in OTP mode.
        if (phoneAnswerPosition >= 0) {
            chatAdapter.updateListValue(phoneAnswerPosition, fullNumber);
            inputBeforeEdit = null;
            editPosition = -1;
        } else {
            phoneAnswerPosition = addAnswer(fullNumber, MessageInputType.PHONE_NUMBER_CONFIRMATION, true);
        }
        sendOtp();
    }

    private void sendOtp() {
        SecureRandom generator = new SecureRandom();
        // nextInt(9000) gives 0 to 8999, so the code always has 4 digits, from 1000 to 9999;
        // verifyOtp compares against this value.
        otpCode = String.valueOf(1000 + generator.nextInt(9000));
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("phone_code", countryCode);
            request.put("user_phone", phone);
            request.put("otp", otpCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(request, REQUEST_SEND_OTP, Webservices.SEND_OTP);
        // The code prompt and OTP mode follow at once, without waiting for the SEND_OTP reply; a
        // failed send only adds a notice row.
        addQuestion(getString(R.string.onboarding_otp_sent, countryCode + " " + phone), null, false);
        setInputMode(MessageInputType.OTP);
    }

    @Override
    public void onSmsReceived(String otp) {
        // Messages are used only while a code is awaited.
        if (currentInput == MessageInputType.OTP) {
            etxtInput.setText(otp);
            verifyOtp(otp);
        }
    }

    private void verifyOtp(String code) {
        // With otpCode cleared by a phone edit, no code matches until a new one is sent. A wrong
        // code leaves the bar in OTP mode with its text cleared.
        if (otpCode == null || !otpCode.equals(code)) {
            addQuestion(getString(R.string.onboarding_otp_wrong), null, false);
            etxtInput.setText("");
            return;
        }
        addAnswer(code, null, false);
        // Ending the input stops any further sends while the account is stored or created.
        setInputMode(null);
        if (existingUser != null) {
            // The greeting uses the account's full name, or the typed name when the account has
            // none.
            addQuestion(getString(R.string.onboarding_welcome_back, existingUser.optString("full_name", name)), null, false);
            storeUser(existingUser);
            openNextScreen(false);
        } else {
            signUp();
        }
    }

    private void signUp() {
        JSONObject request = new JSONObject();
        try {
            request.put("apikey", "YOUR_API_KEY");
            request.put("full_name", name);
            request.put("user_name", name);
            request.put("user_dob", dob);
            request.put("user_gender", gender);
            request.put("user_phone", phone);
            request.put("phone_code", countryCode);
            request.put("device_id", new ApplicationUtilities().getDeviceID(this));
            request.put("issocial_login", "0");
            // The avatar is optional; the request goes without it when none is found.
            String avatarId = getOnBoardingAvatarId();
            if (avatarId != null) {
                request.put("avatar_id", avatarId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestWebservice(request, REQUEST_SIGN_UP, Webservices.USER_SIGNUP);
    }

    /**
     * The avatar StartOnBoardingActivity showed: the first entry, or the second when the first is
     * not the default one.
     */
    private String getOnBoardingAvatarId() {
        JSONArray avatars = BraranoAvatar.getInstance().onBoardingAvatarList;
        if (avatars == null || avatars.length() == 0) {
            return null;
        }
        JSONObject first = avatars.optJSONObject(0);
        // If the first entry has "is_default" set to anything but "1" and a second entry exists,
        // index 1 is used; without the key, or when it is "1", index 0 is used.
        int index = (first != null && first.has("is_default") && !"1".equals(first.optString("is_default")) && avatars.length() > 1) ? 1 : 0;
        JSONObject avatar = avatars.optJSONObject(index);
        // optString with a null fallback returns null when the entry has no "avatar_id".
        return avatar == null ? null : avatar.optString("avatar_id", null);
    }

    /**
     * Keeps the signed-in user the way the later screens read it.
     */
    private void storeUser(JSONObject user) {
        preferenceStore.setUserID(user.optString("user_id"));
        // Fields missing from the server reply fall back to the answers given in the chat.
        preferenceStore.setName(user.optString("user_name", name));
        preferenceStore.setFullName(user.optString("full_name", name));
        preferenceStore.setGender(user.optString("user_gender", gender));
        preferenceStore.setDOB(user.optString("user_dob", dob));
        preferenceStore.setPhone(user.optString("user_phone", phone));
        preferenceStore.setCountryCode(user.optString("phone_code", countryCode));
        preferenceStore.setProfilePicture(user.optString("profile_picture", ""));
        preferenceStore.setProfilePictureOriginal(user.optString("profile_picture_org", ""));
        // An email is stored only when the reply has a non-empty one.
        if (!TextUtils.isEmpty(user.optString("user_email"))) {
            preferenceStore.setSNEmail(user.optString("user_email"));
        }
        ApplicationUtilities.isApplicationAliveAfterSignOut = false;
        // The sign-in flag is set after all the user fields are stored.
        preferenceStore.setSignInFlag(true);
        OneSignalJson.getInstance().signalDuringLogin(this);
    }

    /**
     * A new user is offered friends from the contacts first; a returning user goes on to the
     * avatar.
     */
    private void openNextScreen(boolean isNewUser) {
        Intent intent;
        if (isNewUser) {
            intent = new Intent(this, ContactSyncActivity.class);
        } else {
            intent = new Intent(this, UnityLoaderActivity.class);
            // The "FIRST" extra is added only while the video tutorial flag is false.
            if (!preferenceStore.getVideoTutorialFlag()) {
                intent.putExtra("UNITY_INIT", "FIRST");
            }
        }
        // Clearing the task keeps back from the next screen out of the sign-up chat.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    //endregion

    //region edits from the chat rows
    private void startEdit(MessageInputType inputType, int position) {
        // Only the first edit records the step to return to, so in the OTP step, editing the name
        // and then the date still returns to OTP.
        if (inputBeforeEdit == null) {
            inputBeforeEdit = currentInput;
        }
        editPosition = position;
        setInputMode(inputType);
    }

    private void endEdit() {
        // Clears the edit state first, then restores the saved step; with nothing saved, the bar
        // is left as it is.
        MessageInputType back = inputBeforeEdit;
        inputBeforeEdit = null;
        editPosition = -1;
        if (back != null) {
            setInputMode(back);
        }
    }

    @Override
    public void onProfileNameEdited(int pos) {
        startEdit(MessageInputType.EMPTY, pos);
        // The current name is prefilled with the cursor at its end, ready to change.
        etxtInput.setText(name);
        etxtInput.setSelection(etxtInput.getText().length());
    }

    @Override
    public void onDateEdited(int pos) {
        startEdit(MessageInputType.DOB, pos);
        showDatePicker(pos);
    }

    @Override
    public void onEditPhonenumber(int pos) {
        startEdit(MessageInputType.PHONE_NUMBER_CONFIRMATION, pos);
        // Clearing the code makes any code sent for the old number fail.
        otpCode = null;
        etxtCountryCode.setText(countryCode);
        etxtInput.setText(phone);
        etxtInput.setSelection(etxtInput.getText().length());
    }

    @Override
    public void onGenderSelected(String selectedGender) {
        gender = selectedGender;
        // "M" shows the male text; any other value shows the female text.
        String genderText = getString("M".equals(selectedGender) ? R.string.onboarding_gender_male : R.string.onboarding_gender_female);
        if (!isPhoneAsked) {
            genderAnswerPosition = addAnswer(genderText, null, false);
            askPhone();
        } else {
            // Once the phone has been asked, the gender value and its row change but the chat does
            // not move on.
            chatAdapter.updateListValue(genderAnswerPosition, genderText);
        }
    }
    //endregion

    //region server
    private void requestWebservice(JSONObject request, int requestId, String url) {
        loadingIndicator.smoothToShow();
        // Each call makes a new receiver; onDestroy detaches only the latest one.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        ApiRequest.getsInstance().callApi(request, url, requestId, mReceiver);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                loadingIndicator.smoothToHide();
                String result = resultData.getString("result");
                // The request id comes back as a string and chooses the handler below.
                int requestId = Integer.valueOf(resultData.getString("requestId"));
                JSONObject reply = null;
                String status = "0";
                try {
                    reply = new JSONObject(result);
                    // A reply that cannot be parsed leaves the status at "0", and reply stays null
                    // when it is not JSON.
                    status = reply.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (requestId) {
                    case REQUEST_CHECK_PHONE:
                        handleCheckPhone(status, reply);
                        break;
                    case REQUEST_SEND_OTP:
                        if (!status.equals("1")) {
                            addQuestion(getString(R.string.onboarding_otp_not_sent), null, false);
                        }
                        break;
                    case REQUEST_SIGN_UP:
                        handleSignUp(status, reply);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                loadingIndicator.smoothToHide();
                // After a call error only a toast is shown and the input mode stays as it was.
                ApplicationUtilities.showToast(this, resultData.getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * The new user's fields come under "response" or, failing that, at the top level.
     */
    private void handleSignUp(String status, JSONObject reply) {
        if (status.equals("1") && reply != null) {
            JSONObject user = reply.optJSONObject("response");
            storeUser(user != null ? user : reply);
            addQuestion(getString(R.string.onboarding_all_set, name), null, false);
            openNextScreen(true);
        } else {
            // The server's "message" text is shown when there is one. Retry sends the same answers
            // again.
            String message = reply != null ? reply.optString("message", getString(R.string.onboarding_sign_up_failed)) : getString(R.string.onboarding_sign_up_failed);
            ApplicationUtilities.createConditionDialog(this, getString(R.string.splash_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    signUp();
                }
            }, getString(R.string.alert), message).show();
        }
    }
    //endregion

    //region country code
    private void showCountryCodeDialog() {
        CountryCodeAdapter adapter = new CountryCodeAdapter(this, listCountryCode);
        ApplicationUtilities.countryCodeListDialog(this, adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes listCountryCode, the same list the adapter was built from.
                etxtCountryCode.setText(listCountryCode.get(which).getCountryDialCode());
                dialog.dismiss();
            }
        }).show();
    }

    private class LoadCountryCodeTask extends AsyncTask<Void, Void, ArrayList<CountryCodeModal>> {
        private CountryCode countryCodeLoader;

        @Override
        protected ArrayList<CountryCodeModal> doInBackground(Void... voids) {
            countryCodeLoader = new CountryCode(OnBoardingActivity.this);
            return countryCodeLoader.parseCountryCodeJSON();
        }

        @Override
        protected void onPostExecute(ArrayList<CountryCodeModal> result) {
            listCountryCode = result;
            HashMap<String, String> codeMap = countryCodeLoader.getHashmapCountryCode();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The network country code is uppercased to look up the map, for example "us" becomes
            // "US"; with no TelephonyManager the lookup uses "".
            String iso = telephonyManager != null && telephonyManager.getNetworkCountryIso() != null
                    ? telephonyManager.getNetworkCountryIso().toUpperCase() : "";
            // The code is filled in only when the field is still empty, so a code already chosen
            // is kept.
            if (TextUtils.isEmpty(etxtCountryCode.getText()) && codeMap != null && codeMap.get(iso) != null) {
                etxtCountryCode.setText(codeMap.get(iso));
            }
        }
    }
    //endregion

    public void onHeaderBackClick(View view) {
        // The header back button behaves like the system back key.
        onBackPressed();
    }
}
