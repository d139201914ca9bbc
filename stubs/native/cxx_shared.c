/* Engine stand-in (plain): libc++_shared.so, which the engine needs and the stand-in does not. */
