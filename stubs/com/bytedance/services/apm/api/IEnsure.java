package com.bytedance.services.apm.api;

/** Stand-in: the APM library's interface. */
public interface IEnsure {
}
