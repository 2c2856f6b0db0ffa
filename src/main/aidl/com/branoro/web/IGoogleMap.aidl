// A service of the binder pool that pages look up but call nothing on.
package com.branoro.web;

interface IGoogleMap {
}
