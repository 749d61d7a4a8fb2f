/*
 * Keeps an in-memory list of chat messages for a RecyclerView and builds each row in code.
 * setMessages replaces the whole list and redraws everything, and addMessage appends.
 * replaceMessage and removeMessage find their target by equality and send a change for that one
 * row. Selection is stored on each Message's isSelected flag, so getSelectedMessages filters the
 * list and clearSelection resets every flag and redraws all rows.
 */
package app.chat.ui.message

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.codeyard.chat.model.message.Message
import com.codeyard.chat.model.message.MessageStatus

/**
 * The messages of a conversation, oldest first: each row shows its sender and time and the
 * text (or the name of the image or file). The user's own messages sit on the right, a selected
 * one is highlighted. A click on a row selects or unselects it through MessageClickListener.
 */
class MessageAdapter(private val listener: MessageActions) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Passed unchanged to each row's MessageClickListener; this adapter never calls these methods
     * itself.
     */
    interface MessageActions {
        fun onSelect()
        fun onUnselect()
    }

    class MessageViewHolder(val row: LinearLayout, val header: TextView, val body: TextView) : RecyclerView.ViewHolder(row)

    private val messages = ArrayList<Message>()

    fun setMessages(newMessages: List<Message>) {
        messages.clear()
        messages.addAll(newMessages)
        notifyDataSetChanged()
    }

    fun addMessage(message: Message) {
        messages.add(message)
        // The new message is always last, so a list of 4 grows to 5 and position 4 is reported
        // inserted.
        notifyItemInserted(messages.size - 1)
    }

    /** Puts the service's copy of a message in place of the one this phone showed for it. */
    fun replaceMessage(old: Message, new: Message) {
        // indexOf relies on Message equality, so a message the list does not hold gives -1 and
        // nothing changes.
        val position = messages.indexOf(old)
        if (position >= 0) {
            messages[position] = new
            notifyItemChanged(position)
        }
    }

    fun removeMessage(message: Message) {
        val position = messages.indexOf(message)
        if (position >= 0) {
            messages.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun getSelectedMessages(): List<Message> = messages.filter { it.isSelected }

    fun clearSelection() {
        messages.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context
        // This is 8 dp converted to pixels: at density 2.0 it is 16 px, and the vertical padding
        // is half of that, 8 px.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.setPadding(padding, padding / 2, padding, padding / 2)
        val header = TextView(context)
        header.textSize = 12f
        header.setTextColor(Color.GRAY)
        val body = TextView(context)
        body.textSize = 16f
        body.setTextColor(Color.BLACK)
        body.setPadding(padding, padding / 2, padding, padding / 2)
        row.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        row.addView(body, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return MessageViewHolder(row, header, body)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        val status = when (message.status) {
            MessageStatus.SENDING -> " · sending"
            MessageStatus.FAILED -> " · not sent"
            else -> ""
        }
        // Joins sender, time and status, e.g. an own sending message whose sentAt prints 10:42
        // reads "You · 10:42 · sending".
        holder.header.text = (if (message.isMine) "You" else message.senderName ?: "") +
                (message.sentAt?.let { " · $it" } ?: "") + status
        holder.body.text = if (message.type == Message.TYPE_TEXT) message.text else "[${message.type}] ${message.fileName}"
        holder.row.gravity = if (message.isMine) Gravity.END else Gravity.START
        // Selection is checked first, so a selected own message shows the selection colour, not
        // the own colour.
        holder.body.setBackgroundColor(when {
            message.isSelected -> Color.rgb(255, 224, 130)
            message.isMine -> Color.rgb(187, 222, 251)
            else -> Color.rgb(238, 238, 238)
        })
        // A new listener on every bind ties the click to the message shown now, because recycled
        // rows are rebound to other messages.
        holder.row.setOnClickListener(MessageClickListener(message, listener))
    }
}
