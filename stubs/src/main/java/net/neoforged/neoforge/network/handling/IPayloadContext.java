// Stand-in for NeoForge 21.1: where a payload was received; the mods read nothing from it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
