/*
 * Holds one message's body, type and sent and received dates under the MESSAGES provider category,
 * ordered by the date that fits its direction.
 */
package com.ralrorel.browse.items;

import com.ralrorel.engine.MessageType;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.utils.ObjectUtils;

import java.util.Date;

public class MessageDetailItem extends BaseProviderItem implements Comparable<MessageDetailItem> {

	public MessageDetailItem(String sourceID, String itemID, String body, MessageType messageType, Date dateSent, Date dateReceived) {
		super(sourceID, itemID, ProviderItem.MESSAGES);

		mBody = body;
		mMessageType = messageType;
		mDateSent = dateSent;
		mDateReceived = dateReceived;
	}

	public String GetBody() {
		return mBody;
	}

	public MessageType GetType() {
		return mMessageType;
	}

	public Date GetDateSent() {
		return mDateSent;
	}

	public Date GetDateReceived() {
		return mDateReceived;
	}

	private String mBody;
	private MessageType mMessageType;
	private Date mDateSent;
	private Date mDateReceived;

	private Date getCompareDate() {
		// Example: an Incoming message received at 10:05 and sent at 10:00 sorts by 10:05; any
		// other type sorts by its sent date.
		return mMessageType == MessageType.Incoming ? this.GetDateReceived() : this.GetDateSent();
	}

	@Override
	public int compareTo(MessageDetailItem another) {
		return ObjectUtils.compare(this.getCompareDate(), another.getCompareDate());
	}
}
