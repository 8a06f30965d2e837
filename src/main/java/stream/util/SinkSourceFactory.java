/*
 * Static entry points that turn files, streams and sockets into Sink or Source objects and add
 * buffering; each method delegates directly to SinkSourceImpl or BufferSinkSource and returns its
 * result unchanged.
 */
package stream.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SinkSourceFactory {

	/**
	 * The buffered sink comes from BufferSinkSource; the Source overload below does the same for
	 * reading.
	 */
	public static final BufferedSink buffer(Sink $this$buffer) {
		return BufferSinkSource.buffer($this$buffer);
	}

	public static final BufferedSource buffer(Source $this$buffer) {
		return BufferSinkSource.buffer($this$buffer);
	}

	public static final boolean isAndroidGetsocknameError(AssertionError $this$isAndroidGetsocknameError) {
		return SinkSourceImpl.isAndroidGetsocknameError($this$isAndroidGetsocknameError);
	}

	public static final Sink sink(File $this$sink) throws FileNotFoundException {
		// Passes append false, a mask of 1 and a null marker through sink$default on to the
		// four-argument SinkSourceImpl.sink.
		return sink$default($this$sink, false, 1, (Object) null);
	}

	public static final Sink sink(File $this$sink, boolean append) throws FileNotFoundException {
		return SinkSourceImpl.sink($this$sink, append);
	}

	public static final Sink sink(OutputStream $this$sink) {
		return SinkSourceImpl.sink($this$sink);
	}

	public static final Sink sink(Socket $this$sink) throws IOException {
		return SinkSourceImpl.sink($this$sink);
	}

	public static Sink sink$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
		return SinkSourceImpl.sink(file, append, mask, marker);
	}

	public static final Source source(File $this$source) throws FileNotFoundException {
		return SinkSourceImpl.source($this$source);
	}

	public static final Source source(InputStream $this$source) {
		return SinkSourceImpl.source($this$source);
	}

	public static final Source source(Socket $this$source) throws IOException {
		return SinkSourceImpl.source($this$source);
	}
}
