/*
 * Passes the m91<Uri, InputStream> it is given to l42 for InputStream results. Its Factory, an
 * n91<String, InputStream>, builds one from multiFactory.a(Uri.class, InputStream.class), and its
 * a() does nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriStreamLoader extends l42<InputStream> {

  public UriStreamLoader(m91<Uri, InputStream> uriLoader) {
    super(uriLoader);
  }

  public static class Factory implements n91<String, InputStream> {

    @Override
    public void a() {
      // Do nothing.
    }

    @Override
    public m91<String, InputStream> b(Context context, cj0 multiFactory) {
      return new UriStreamLoader(multiFactory.a(Uri.class, InputStream.class));
    }
  }
}
