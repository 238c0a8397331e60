/*
 * Callbacks for eft operations; only eftQuestion returns a String reply.
 */
package alsaria;

public interface EFTCallbacks {
  void eftComplete(String result);

  void eftMessage(String id, String title, String text);

  String eftQuestion(String id, String title, String text);
}
