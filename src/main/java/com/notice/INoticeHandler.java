package com.notice;

public interface INoticeHandler {
	void handlerNotice(Notice notice);
}
