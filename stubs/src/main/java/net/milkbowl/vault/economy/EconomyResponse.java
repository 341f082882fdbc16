// Stand-in for the Vault API (not served here): only the members this project uses.
package net.milkbowl.vault.economy;

/** Result of a deposit or withdrawal; the project ignores it, so it carries nothing here. */
public class EconomyResponse {
}
