package com.brarano.avmessage.OnBoarding;

/**
 * One line of the onboarding chat. statementType picks the row: "QUESTION" is the app's question,
 * "GENDER" the gender choice, anything else the user's answer. inputType tells the
 * row's edit link what to change, and isEdit shows or hides that link.
 */
public class ActivationMessage {
    private String message;
    private String statementType;
    private OnBoardingActivity.MessageInputType inputType;
    private boolean isEdit;

    public ActivationMessage(String message, String statementType, OnBoardingActivity.MessageInputType inputType, boolean isEdit) {
        this.message = message;
        this.statementType = statementType;
        this.inputType = inputType;
        this.isEdit = isEdit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatementType() {
        return statementType;
    }

    public OnBoardingActivity.MessageInputType getInputType() {
        return inputType;
    }

    public boolean getIsEdit() {
        return isEdit;
    }
}
