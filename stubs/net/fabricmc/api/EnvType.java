// Stand-in for Fabric Loader's net.fabricmc.api.EnvType (the side a class is meant for).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
