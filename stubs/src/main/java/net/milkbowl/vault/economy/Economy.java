// Stand-in for Vault's economy API: ChatPlus names it but never calls it.
package net.milkbowl.vault.economy;

public interface Economy
{
}
