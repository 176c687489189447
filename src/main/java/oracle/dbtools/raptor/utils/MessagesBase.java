package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.util.Logger;

/**
 * Base of the resource classes: reads the .properties bundle named by the subclass's BUNDLE_NAME.
 * A missing bundle or key never throws: the key itself is returned.
 */
public abstract class MessagesBase {

	private final String _bundleName;
	private final ClassLoader _loader;
	private ResourceBundle _bundle;
	private boolean _loaded;

	protected MessagesBase(String bundleName, ClassLoader loader) {
		_bundleName = bundleName;
		_loader = loader != null ? loader : MessagesBase.class.getClassLoader();
	}

	/**
	 * @return the bundle, or null if it cannot be found
	 */
	protected synchronized ResourceBundle getResourceBundle() {
		if (!_loaded) {
			_loaded = true;
			try {
				_bundle = ResourceBundle.getBundle(_bundleName, Locale.getDefault(), _loader);
			} catch (MissingResourceException e) {
				Logger.warn(getClass(), "Missing resource bundle " + _bundleName);
			}
		}
		return _bundle;
	}

	protected String getStringImpl(String key) {
		ResourceBundle bundle = getResourceBundle();
		if (bundle == null || key == null) {
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	protected String formatImpl(String key, Object... args) {
		return MessageFormat.format(getStringImpl(key), args);
	}

	protected Integer getIntegerImpl(String key) {
		try {
			return Integer.valueOf(getStringImpl(key).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The value of the key is an image path on the class path.
	 */
	protected Icon getIconImpl(String key) {
		URL url = _loader.getResource(getStringImpl(key));
		return url == null ? null : new ImageIcon(url);
	}

	protected Image getImageImpl(String key) {
		ImageIcon icon = (ImageIcon) getIconImpl(key);
		return icon == null ? null : icon.getImage();
	}
}
