/*
 * Methods the native side invokes on the host: log, POS events and test.
 */
package alsaria;

public interface Callbacks {
  void log(long level, String message);

  void posGetInfo();

  void posMessage(String id, String title, String text);

  void posResponse(String response);

  void test();
}
