/*
 * Package-private interface that pairs open and close calls with reading bytes, getting a key and
 * storing numbered string values.
 */
package unnamed;

interface ByteSink {

  void open();

  String getKey();

  byte[] readBytes();

  void close();

    void store(long number, String value);
}
