package prinelio.ortbmultimedia.Models;

/**
 * An entry of the information screen; Activity_Information only keeps a list of them.
 */
public class Infom {
}
