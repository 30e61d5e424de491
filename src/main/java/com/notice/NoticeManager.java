package com.notice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each notice to the handlers registered for its type. Callable from any thread; a handler
 * may remove itself while it is being notified.
 */
public class NoticeManager {
	private static final Map<String, List<INoticeHandler>> handlers = new ConcurrentHashMap<String, List<INoticeHandler>>();
	private static boolean startUp = false;

	public static boolean isStartUp() {
		return startUp;
	}

	public static void startup() {
		startUp = true;
	}

	public static void addNotice(String type, INoticeHandler handler) {
		List<INoticeHandler> list = handlers.get(type);
		if (list == null) {
			handlers.putIfAbsent(type, new CopyOnWriteArrayList<INoticeHandler>());
			list = handlers.get(type);
		}
		if (!list.contains(handler)) list.add(handler);
	}

	public static void removeNotice(String type, INoticeHandler handler) {
		List<INoticeHandler> list = handlers.get(type);
		if (list != null) list.remove(handler);
	}

	public static void sendNotice(Notice notice) {
		List<INoticeHandler> list = handlers.get(notice.getType());
		if (list == null) return;
		for (INoticeHandler handler : list) {
			handler.handlerNotice(notice);
		}
	}
}
