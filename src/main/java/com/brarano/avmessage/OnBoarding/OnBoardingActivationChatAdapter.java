/*
 * Drives a RecyclerView that shows the onboarding chat as a list of ActivationMessage items. Each
 * item gets one of three layouts based on its statement type, and the layout resource id doubles
 * as the view type, so onCreateViewHolder maps it straight back to a holder class. Every holder
 * reads its item from the shared list by position. User actions go back to the stored context,
 * which is cast to one of the nested callback interfaces, so that context must implement every
 * interface a bound holder calls. Only updateListValue and removeItemOnBoardingActivationChatList
 * call notifyDataSetChanged; callers of the add and set methods must notify the adapter
 * themselves.
 */
package com.brarano.avmessage.OnBoarding;

import android.content.Context;
import android.support.design.chip.ChipGroup;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarano.avmessage.R;

import java.util.ArrayList;

public class OnBoardingActivationChatAdapter extends RecyclerView.Adapter<OnBoardingActivationChatAdapter.BaseViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by all holders, which index into it with their bound position; the field is never
     * reassigned, so replacing the contents goes through clear and addAll.
     */
    ArrayList<ActivationMessage> onBoardingActivationChatList = new ArrayList<>();

    public OnBoardingActivationChatAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addMessageToOnBoardingActivationChatList(ActivationMessage message) {
        onBoardingActivationChatList.add(message);
    }

    /**
     * Copies the caller's items into the existing list rather than keeping the caller's reference,
     * so later changes to the argument do not reach the adapter.
     */
    public void setOnBoardingActivationChatList(ArrayList<ActivationMessage> onBoardingActivationChatList) {
        this.onBoardingActivationChatList.clear();
        this.onBoardingActivationChatList.addAll(onBoardingActivationChatList);
    }

    /**
     * Positions at or past the end are ignored, for example pos 5 on a five-item list returns with
     * no change; a negative pos reaches get and throws IndexOutOfBoundsException.
     */
    public void updateListValue(int pos, String edited_data) {
        if (pos >= onBoardingActivationChatList.size())
            return;
        onBoardingActivationChatList.get(pos).setMessage(edited_data);
        notifyDataSetChanged();
    }

    /**
     * Items after pos shift down by one; the full redraw rebinds every holder, so click listeners
     * pick up the new positions.
     */
    public void removeItemOnBoardingActivationChatList(int pos) {
        onBoardingActivationChatList.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the statement type to a layout id: "QUESTION" gives the question layout, "GENDER"
        // gives gender selection, and any other type gives the input layout; a null item falls
        // back to the default type 0, which onCreateViewHolder sends to AnswerInfoHolder because
        // it matches neither id.
        if (this.onBoardingActivationChatList != null && this.onBoardingActivationChatList.get(position) != null) {
            return (this.onBoardingActivationChatList.get(position).getStatementType().equals("QUESTION") ?
                    R.layout.on_boarding_activation_chat_question : this.onBoardingActivationChatList.get(position).getStatementType().equals("GENDER") ?
                    R.layout.on_boarding_activation_gender_selection : R.layout.on_boarding_activation_chat_input);
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id produced by getItemViewType, so it can be inflated
        // directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.on_boarding_activation_chat_question) {
            return new QuestionInfoHolder(view);
        } else if (viewType == R.layout.on_boarding_activation_gender_selection) {
            return new GenderHolder(view);
        } else {
            return new AnswerInfoHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return onBoardingActivationChatList.size();
    }

    /**
     * Common holder type for the adapter; its bindItem does nothing, and each subclass overrides
     * it to fill its own views.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements Binder {

        public BaseViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void bindItem(int position) {

        }


    }

    private class QuestionInfoHolder extends BaseViewHolder {
        TextView message;
        TextView editInput;
        LinearLayout editInputLayout;

        public QuestionInfoHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.chat_question_text);
            editInput = itemView.findViewById(R.id.edit_input);
            editInputLayout = itemView.findViewById(R.id.edit_input_layout);
        }

        @Override
        public void bindItem(final int pos) {
            super.bindItem(pos);
            ActivationMessage questionMessage = onBoardingActivationChatList.get(pos);
            message.setText(questionMessage.getMessage().toString());
            // Wraps the text already in editInput in an underline span over its full length, so
            // the visible label is redrawn underlined on every bind.
            SpannableString content = new SpannableString(editInput.getText().toString());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            editInput.setText(content);

            // The tag is read when the click happens, not when the listener is created, so the
            // setTag call below still applies; only EMPTY triggers the profile-name callback, and
            // other input types are ignored.
            editInputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        OnBoardingActivity.MessageInputType messageInputType = (OnBoardingActivity.MessageInputType) v.getTag();
                        switch (messageInputType) {
                            case EMPTY:
                                ((OnBoardingActivationChatAdapter.ProfileNameEdited) context).onProfileNameEdited(pos);
                                break;
                        }

                    }
                }
            });

            // When the item has no input type, the view keeps whatever tag an earlier bind left on
            // it.
            if (questionMessage.getInputType() != null) {
                editInputLayout.setTag(questionMessage.getInputType());
            }

            // GONE collapses the edit area so the question row takes no space for it.
            if (questionMessage.getIsEdit()) {
                editInputLayout.setVisibility(View.VISIBLE);
            } else {
                editInputLayout.setVisibility(View.GONE);
            }
        }
    }

    private class AnswerInfoHolder extends BaseViewHolder {
        TextView message;
        TextView editInput;
        LinearLayout editInputLayout;

        public AnswerInfoHolder(View itemView) {
            super(itemView);
            editInput = itemView.findViewById(R.id.edit_input);
            editInputLayout = itemView.findViewById(R.id.edit_input_layout);
            message = itemView.findViewById(R.id.chat_input_text);
        }

        @Override
        public void bindItem(final int pos) {
            super.bindItem(pos);
            ActivationMessage questionMessage = onBoardingActivationChatList.get(pos);
            message.setText(questionMessage.getMessage().toString());

            SpannableString content = new SpannableString(editInput.getText().toString());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            editInput.setText(content);

            editInputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        OnBoardingActivity.MessageInputType messageInputType = (OnBoardingActivity.MessageInputType) v.getTag();
                        switch (messageInputType) {
                            // DOB opens the date callback, and PHONE_NUMBER_CONFIRMATION opens the
                            // phone-number callback; any other tag does nothing.
                            case DOB:
                                ((OnBoardingActivationChatAdapter.DateEdited) context).onDateEdited(pos);
                                break;
                            case PHONE_NUMBER_CONFIRMATION:
                                ((OnBoardingActivationChatAdapter.EditPhoneNumber) context).onEditPhonenumber(pos);
                        }

                    }
                }
            });

            if (questionMessage.getInputType() != null) {
                editInputLayout.setTag(questionMessage.getInputType());
            }

            if (questionMessage.getIsEdit()) {
                editInputLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the edit area but keeps its space, unlike the question row,
                // which uses GONE.
                editInputLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class MobileNoConfirmHolder extends BaseViewHolder {
        ChipGroup mobileNoSelection;

        public MobileNoConfirmHolder(View itemView) {
            super(itemView);
            mobileNoSelection = itemView.findViewById(R.id.chipGroupKeyword);
        }

        @Override
        public void bindItem(int pos) {
            super.bindItem(pos);


            mobileNoSelection.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // NO_ID means the selection was cleared, which is reported as -1.
                    if(checkedId == View.NO_ID){
                        ((OnBoardingActivationChatAdapter.MobileNoSelector) context).onMobileNoConfirmation(-1);
                    }else{
                        // Turns the checked chip id's parity into an index: an even id gives 0 and
                        // an odd id gives 1, so id 7 is reported as 1.
                        int selectedNo = checkedId%2 == 0 ? 0 : 1;
                        ((OnBoardingActivationChatAdapter.MobileNoSelector) context).onMobileNoConfirmation(selectedNo);
                    }


                }
            });

        }
    }

    private class GenderHolder extends BaseViewHolder {
        RadioGroup genderSelection;

        public GenderHolder(View itemView) {
            super(itemView);
            genderSelection = itemView.findViewById(R.id.chipGroupKeyword);
        }

        @Override
        public void bindItem(int pos) {
            super.bindItem(pos);

            genderSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the male radio button yields "M"; every other checked id is reported as
                    // "F".
                    if (checkedId == R.id.male_radioButton) {
                        ((OnBoardingActivationChatAdapter.GenderSelector) context).onGenderSelected("M");
                    } else {
                        ((OnBoardingActivationChatAdapter.GenderSelector) context).onGenderSelected("F");
                    }

                }
            });

        }
    }

    /**
     * Contract that lets onBindViewHolder bind any holder by position without knowing its
     * subclass.
     */
    public interface Binder {
        void bindItem(int pos);
    }

    /**
     * The adapter's context must implement this when question rows with an EMPTY input type can be
     * tapped.
     */
    public interface ProfileNameEdited {
        void onProfileNameEdited(int pos);
    }

    public interface DateEdited {
        void onDateEdited(int pos);
    }

    /**
     * Receives -1 for a cleared selection, otherwise 0 or 1 from the chip id's parity.
     */
    public interface MobileNoSelector {
        void onMobileNoConfirmation(int mobilePos);
    }

    public interface EditPhoneNumber{
        void onEditPhonenumber(int pos);
    }

    public interface GenderSelector{
        void onGenderSelected(String gender);
    }


}
