/*
 * Compiles one Java source string in memory and returns a new instance of the named class. The
 * compiler reads the source from a string-backed file object and writes each class it produces to
 * a byte stream in a map keyed by class name. A new class loader defines classes from that map
 * after parent delegation. The class and its loader are registered with DynamicClassMgr before
 * instantiation.
 */
package com.renvador.common.dynamiclib.dyncCompiler;

import com.renvador.common.dynamiclib.DynamicClassMgr;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * 在内存中编译java源码并加载, 编译出的类注册到 DynamicClassMgr
 */
public class DynamicCompileEngine {
	private static final DynamicCompileEngine instance_ = new DynamicCompileEngine();

	private DynamicCompileEngine() {

	}

	public static DynamicCompileEngine getInstance() {
		return instance_;
	}

	/**
	 * 编译并加载 className, 返回它的一个实例
	 */
	public Object javaCodeToMem(String className, final String source)
			throws IllegalAccessException, InstantiationException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		final Map<String, ByteArrayOutputStream> classBytes = new HashMap<String, ByteArrayOutputStream>();
		JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(
				compiler.getStandardFileManager(null, null, null)) {
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, final String name,
					JavaFileObject.Kind kind, FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("mem:///" + name.replace('.', '/') + kind.extension), kind) {
					@Override
					public OutputStream openOutputStream() {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						classBytes.put(name, out);
						return out;
					}
				};
			}
		};
		JavaFileObject file = new SimpleJavaFileObject(
				URI.create("string:///" + className.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension),
				JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};
		String classPath = System.getProperty("java.class.path");
		// The compile classpath is this process's own, so the source may use any class the
		// application started with. A failed compile becomes InstantiationException.
		if (!compiler.getTask(null, fileManager, null, java.util.Arrays.asList("-classpath", classPath), null,
				Collections.singletonList(file)).call()) {
			throw new InstantiationException("编译失败: " + className);
		}
		// A fresh loader on each call lets the same class name be compiled again without a
		// duplicate-definition error.
		URLClassLoader loader = new URLClassLoader(new URL[0], getClass().getClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				// Only names this compilation produced are defined here, nested classes included
				// under their binary names.
				ByteArrayOutputStream out = classBytes.get(name);
				if (out == null) {
					return super.findClass(name);
				}
				byte[] bytes = out.toByteArray();
				return defineClass(name, bytes, 0, bytes.length);
			}
		};
		try {
			Class<?> clazz = loader.loadClass(className);
			DynamicClassMgr.getInstance().registerClass(className, clazz, loader);
			// newInstance needs an accessible no-argument constructor.
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new InstantiationException("类不存在: " + className);
		}
	}
}
