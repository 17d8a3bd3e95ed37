package com.zalvono.tvassistant;

interface AIDLService {
    void getTVAssistant();
}
