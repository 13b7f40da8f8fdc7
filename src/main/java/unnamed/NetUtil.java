/*
 * Runs the launcher screen. It fetches a start address over HTTP on its own thread, follows
 * redirects, and shows the answer as a menu canvas for image types or as UTF-8 text on this form.
 * load stores each answer's headers and length on the given NetUtil before handing the stream to
 * its callback, and handleData reads those fields to build a menu. Menu entries carry an address
 * as their command tag, and commandAction loads that address with the current one as referrer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The launcher: loads the portal's page, shows it, and starts the game on "Goto Game"
 */
public final class NetUtil extends Form implements Runnable, CommandListener
{
	/** Application property with the portal's address */
	private static final String PORTAL_PROPERTY = "Portal-URL";

	/**
	 * Each name is suffixed with the digits 0 to 9 in load, giving fifty header names such as
	 * Text0 or Target9 that are copied when present, along with Title.
	 */
	private static final String[] MENU_HEADERS = { "Text", "Uri", "Type", "Priority", "Target" };

	private final MIDlet midlet;

	/**
	 * Set through setOwner. commandAction calls it for Goto Game and Exit, so it must be set
	 * before either command can be chosen.
	 */
	private WRAPPER owner;

	/**
	 * The address of the last answer, taken in handleData, and the referrer for the next menu
	 * entry. It is null when setUrl found no address.
	 */
	private String url;

	private final Command gotoGameCommand;

	private final Command exitCommand;

	private final Ticker busy;

	private Displayable shown;

	/** Headers and length of the last answer */
	private Hashtable headers;

	/**
	 * Set by load before the callback runs. It is Integer.MAX_VALUE when the server gives no
	 * length.
	 */
	private long length;


	/**
	 * Only Exit is added here. Goto Game is added later by the prompt, an error or a menu. Both
	 * commands carry a null tag, so commandAction never loads them as addresses.
	 */
	public NetUtil(MIDlet midlet)
	{
		super(AppStrings.connectingText);
		this.midlet = midlet;
		this.gotoGameCommand = new NamedCommand(null, AppStrings.gotoGameText, Command.SCREEN, 1);
		this.exitCommand = new NamedCommand(null, AppStrings.exitText, Command.EXIT, 2);
		this.busy = new Ticker(AppStrings.loadingText);
		addCommand(exitCommand);
		setCommandListener(this);
	}


	/**
	 * The address to load; "" means the portal's address from the application property
	 */
	public final void setUrl(String url)
	{
		// An empty string falls back to the Portal-URL property, which is null when the
		// application does not define it.
		this.url = url.length() > 0 ? url : midlet.getAppProperty(PORTAL_PROPERTY);
	}


	public final void setOwner(WRAPPER owner)
	{
		this.owner = owner;
	}


	public final void start()
	{
		new Thread(this).start();
	}


	public final void run()
	{
		// The form is shown before the request starts, and the loader then runs on this same
		// thread.
		show(this);
		if (url == null)
		{
			append(AppStrings.gotoGamePromptText);
			addCommand(gotoGameCommand);
			return;
		}
		loader(url, null).run();
	}


	private UrlLoader loader(String url, String referrer)
	{
		setTitle(AppStrings.connectingText);
		UrlLoader loader = new UrlLoader(this, url, referrer);
		loader.setListener(new ChainedListener(this, new CommandAttacher(this, gotoGameCommand)));
		return loader;
	}


	private void show(Displayable next)
	{
		// onHide for the old screen runs before onShow for the new one, and both run before
		// setCurrent.
		if (shown instanceof Screen)
		{
			((Screen) shown).onHide();
		}
		shown = next;
		if (next instanceof Screen)
		{
			((Screen) next).onShow();
		}
		Display.getDisplay(midlet).setCurrent(next);
	}


	/** Marks the form busy */
	public final void begin()
	{
		// Clears what the last page put on the form before the busy ticker appears.
		deleteAll();
		setTicker(busy);
	}


	/** Marks the form idle */
	public final void finish()
	{
		setTicker(null);
	}


	public final void fail(Exception e)
	{
		setTitle(AppStrings.errorText);
		append(AppStrings.errorText + ": " + e.getMessage());
		// In MIDP, adding a command the form already holds has no effect, so repeated errors do
		// not duplicate Goto Game.
		addCommand(gotoGameCommand);
		show(this);
	}


	public final void handleError(Exception e)
	{
		fail(e);
		if (e instanceof SecurityException)
		{
			append(AppStrings.networkPermissionText);
		}
	}


	/**
	 * An image answer is the portal's menu; any other answer is shown as text
	 */
	public final void handleData(int code, String type, String location, InputStream contents)
	{
		// Keeping the final address, after any redirect, makes it the referrer for relative menu
		// entries.
		url = location;
		if (type != null && type.startsWith("image"))
		{
			MenuCanvas menu = new MenuCanvas(this);
			// Reads the headers and length that load stored on this form for the same answer.
			menu.loadMenu(headers, type, length, contents);
			menu.addCommand(gotoGameCommand);
			menu.addCommand(exitCommand);
			menu.setCommandListener(this);
			show(menu);
			return;
		}
		StringBuffer text = new StringBuffer();
		try
		{
			// Decoding as UTF-8 keeps multibyte characters whole. The loop stops when read returns
			// a negative value at the end of the stream.
			InputStreamReader reader = new InputStreamReader(contents, "UTF-8");
			for (int c; (c = reader.read()) >= 0;)
			{
				text.append((char) c);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		setTitle(AppStrings.responsePrefix + code);
		append(AppStrings.responsePrefix + code);
		append(text.toString());
		show(this);
	}


	public final void commandAction(Command c, Displayable d)
	{
		if (c == gotoGameCommand)
		{
			owner.restartApp();
		}
		else if (c == exitCommand)
		{
			owner.exitApp();
		}
		else if (c instanceof NamedCommand && ((NamedCommand) c).getTag() != null)
		{
			// A tagged command loads its tag on a new thread and passes the current address as
			// referrer, so a relative tag resolves against it.
			new Thread(loader(((NamedCommand) c).getTag(), url)).start();
		}
	}


	/**
	 * Requests the address, following redirects, and hands the answer to the callback
	 */
	public static void load(NetUtil net, DataCallback callback, String url, String referrer)
	{
		HttpConnection connection = null;
		InputStream input = null;
		HttpRequest request = null;
		try
		{
			for (;;)
			{
				// A url without a colon is relative. Everything in the referrer up to its last
				// slash is kept, so referrer x:/p/index.png with url top.png gives x:/p/top.png.
				if (url.indexOf(':') < 0 && referrer != null)
				{
					url = referrer.substring(0, referrer.lastIndexOf('/') + 1) + url;
				}
				connection = (HttpConnection) Connector.open(url);
				if (referrer != null)
				{
					connection.setRequestProperty("Referer", referrer);
				}
				request = new HttpRequest();
				request.method = HttpConnection.GET;
				request.url = url;
				request.connection = connection;
				request.screen = net;
				int code = request.getResponseCode();
				String location = connection.getHeaderField("Location");
				// A 3xx code with a Location header closes this connection and loops, with the old
				// address as the new referrer. A 3xx answer without Location is handed on like any
				// other answer.
				if (code / 100 == 3 && location != null)
				{
					net.setTitle(AppStrings.redirectingText);
					closeConnection(connection);
					referrer = url;
					url = location;
					continue;
				}
				// Each answer gets a fresh table, so headers of an earlier page never carry over.
				net.headers = new Hashtable();
				putHeader(net.headers, connection, "Title");
				for (int i = 0; i < 10; i++)
				{
					for (int k = 0; k < MENU_HEADERS.length; k++)
					{
						putHeader(net.headers, connection, MENU_HEADERS[k] + i);
					}
				}
				// A negative length, which means unknown, becomes Integer.MAX_VALUE.
				net.length = connection.getLength() < 0 ? Integer.MAX_VALUE : connection.getLength();
				input = connection.openInputStream();
				// The callback gets the stream while the connection is still open. The finally
				// block hands both to the closer only after onData returns.
				callback.onData(code, connection.getType(), url, new LimitedInputStream(input, net.length));
				return;
			}
		}
		catch (RuntimeException e)
		{
			// Unchecked exceptions pass through unchanged. Checked ones are wrapped below, keeping
			// only their toString.
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
		finally
		{
			// Runs on success and on failure. Only the last connection is passed, because each
			// redirect already closed its own.
			StreamCloser closer = new StreamCloser();
			closer.connection = connection;
			closer.input = input;
			closer.output = request == null ? null : request.outputStream;
			closer.start();
		}
	}


	private static void putHeader(Hashtable headers, HttpConnection connection, String name) throws IOException
	{
		String value = connection.getHeaderField(name);
		if (value != null)
		{
			headers.put(name, value);
		}
	}


	public static void appendUrl(String url, StringBuffer sb)
	{
		sb.append(url);
	}


	public static MIDlet midlet(NetUtil net)
	{
		return net.midlet;
	}


	public static String hackType(NetUtil net)
	{
		return net.midlet.getAppProperty("Content-Type-Hack");
	}


	/**
	 * Any failure, including a null or non-numeric string, gives the default: "12" returns 12, and
	 * "x" returns defaultValue.
	 */
	public static int parseInt(String s, int defaultValue)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}


	public static void closeStore(RecordStore store)
	{
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}


	public static void closeConnection(HttpConnection connection)
	{
		try
		{
			connection.close();
		}
		catch (Exception e)
		{
		}
	}


	public static void closeStream(InputStream stream)
	{
		closeInput(stream);
	}


	public static void closeStream(OutputStream stream)
	{
		try
		{
			stream.close();
		}
		catch (Exception e)
		{
		}
	}


	public static void closeInput(InputStream stream)
	{
		try
		{
			stream.close();
		}
		catch (Exception e)
		{
		}
	}
}
