package com.quatevex.zhangtjybus;

public final class R {}
