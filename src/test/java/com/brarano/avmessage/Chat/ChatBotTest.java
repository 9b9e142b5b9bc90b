/*
 * Opens the bot from the chat home's footer and types questions into it, checking that each answer
 * shows as text or as cards of posts. Every question is sent with the send button and followed by
 * a pause for the reply.
 */
package com.brarano.avmessage.Chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bot screen from the footer: typed questions, text answers and cards of posts. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotTest {

    /**
     * Fills the message box, taps send, then waits 1500 purely as a pause; the returned intent is
     * ignored.
     */
    private static void ask(Activity bot, String question) {
        ((EditText) bot.findViewById(R.id.etMessage)).setText(question);
        bot.findViewById(R.id.btnSend).performClick();
        Tour.waitForNextScreen(1500);
    }

    @Test
    public void botAnswersQuestionsWithTextAndCards() {
        Activity home = ChatTour.openChatHome();
        home.findViewById(R.id.chat_bot_footer).performClick();
        Activity bot = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(TaDaChatBotActivity.class, bot.getClass());
        RecyclerView messages = (RecyclerView) bot.findViewById(R.id.rvMain);
        int shown = messages.getAdapter().getItemCount();

        // An empty question must add no row, so the item count taken earlier stays the same.
        ask(bot, "");
        assertEquals(shown, messages.getAdapter().getItemCount());

        ask(bot, "hello");
        String texts = ChatTour.allTexts(messages);
        // The joined texts of the list are passed as the failure message, so a miss shows what was
        // on screen.
        assertTrue(texts, texts.contains("hello") && texts.contains("Hi Maya! I'm TaDa Bot."));

        ask(bot, "who are my friends?");
        assertTrue(ChatTour.allTexts(messages), ChatTour.allTexts(messages).contains("Your friends: Aiko, Leo"));

        ask(bot, "show me a dance");
        assertTrue(ChatTour.allTexts(messages), ChatTour.allTexts(messages).contains("Shuffle time #dance"));
    }
}
