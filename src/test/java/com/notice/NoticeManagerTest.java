/*
 * Checks that NoticeManager delivers a notice only to handlers added for its type, in the order
 * they were added, and that delivery to the remaining handlers goes on when one removes itself
 * during delivery.
 */
package com.notice;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NoticeManagerTest {

	@Test
	public void deliversByTypeAndToleratesRemovalDuringDelivery() {
		final List<String> got = new ArrayList<String>();
		INoticeHandler once = new INoticeHandler() {
			public void handlerNotice(Notice notice) {
				got.add("once:" + notice.getData());
				// Removing itself during the first delivery means notice 2 reaches only always.
				NoticeManager.removeNotice("A", this);
			}
		};
		INoticeHandler always = new INoticeHandler() {
			public void handlerNotice(Notice notice) {
				got.add("always:" + notice.getData());
			}
		};
		NoticeManager.addNotice("A", once);
		NoticeManager.addNotice("A", always);
		NoticeManager.addNotice("B", always);

		NoticeManager.sendNotice(new Notice("A", 1));
		NoticeManager.sendNotice(new Notice("A", 2));
		NoticeManager.sendNotice(new Notice("C", 3));

		assertEquals("[once:1, always:1, always:2]", got.toString());
		// The registrations are held through static methods, so the handlers are removed to keep
		// them from outliving this test.
		NoticeManager.removeNotice("A", always);
		NoticeManager.removeNotice("B", always);
	}
}
