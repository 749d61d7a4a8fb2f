/*
 * Toggles a message's selection on each click, notifying the MessageActions listener of select or
 * unselect only for SENT messages.
 */
package app.chat.ui.message

import android.view.View
import com.codeyard.chat.model.message.Message
import com.codeyard.chat.model.message.MessageStatus

class MessageClickListener(private val message: Message,
                           private val listener: MessageAdapter.MessageActions) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (message.status == MessageStatus.SENT) {
            if (message.isSelected) listener.onUnselect()
            else listener.onSelect()
        }
        // Flips even for unsent messages, without notifying.
        message.isSelected = !message.isSelected
    }
}
