package com.brivibex.msxtream.interface_

/**
 * A decoded stream packet handed to the subscribers' onData.
 */
interface Data
