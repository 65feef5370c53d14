/*
 * Stand-in for libfmod, the FMOD audio engine's native library: empty, so that
 * MainActivity.loadLibrary("fmod") finds a library to load. org.fmod.FMOD in stubs/java is its
 * Java side.
 */
