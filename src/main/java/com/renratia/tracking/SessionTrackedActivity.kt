package com.renratia.tracking

/** An activity whose time between resume and pause is tracked as a session. */
interface SessionTrackedActivity
